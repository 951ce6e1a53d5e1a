package com.ralderel.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a zip archive whose entry names are in the given encoding (e.g. GBK).
 */
public class ZipReader {
	private final ZipFile zipFile;

	public ZipReader(String fileName, String encoding) throws IOException {
		zipFile = new ZipFile(new File(fileName), ZipFile.OPEN_READ, Charset.forName(encoding));
	}

	public Enumeration<ZipItem> getEntries() {
		final Enumeration<? extends ZipEntry> entries = zipFile.entries();
		return new Enumeration<ZipItem>() {
			@Override
			public boolean hasMoreElements() {
				return entries.hasMoreElements();
			}

			@Override
			public ZipItem nextElement() {
				return new ZipItem(entries.nextElement());
			}
		};
	}

	public InputStream getInputStream(ZipItem item) throws IOException {
		return zipFile.getInputStream(item);
	}

	public void close() throws IOException {
		zipFile.close();
	}
}
