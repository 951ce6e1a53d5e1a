package com.ralderel.zip;

import java.util.zip.ZipEntry;

/**
 * One entry of a ZipReader archive.
 */
public class ZipItem extends ZipEntry {

	public ZipItem(ZipEntry entry) {
		super(entry);
	}
}
