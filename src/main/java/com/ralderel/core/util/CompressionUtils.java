/*
 * Compresses and inflates strings and byte arrays through GZIP or single-entry ZIP streams picked
 * by an int type, falling back to GZIP for any other value. Text is encoded as UTF-8 before
 * compressing and decoded as UTF-8 after inflating. Compressed bytes travel inside a String
 * through ISO-8859-1, which maps each byte to one char, so DeCompress(String) gets the exact bytes
 * back.
 */
package com.ralderel.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CompressionUtils {
	public static final int							GZip	= 0;
	public static final int							BZip2	= 1;
	public static final int							Zip		= 2;

	private InflaterInputStream getInputStream(InputStream in, int type) throws IOException {
		InflaterInputStream inputStream = null;
		switch (type) {
			case 0:
				inputStream = new GZIPInputStream(in);
				break;
			case 1:
				// Types 1 and 2 both read a ZIP stream positioned at its first entry, so only that
				// entry's data is returned.
				inputStream = new ZipInputStream(in);
				((ZipInputStream) inputStream).getNextEntry();
				break;
			case 2:
				inputStream = new ZipInputStream(in);
				((ZipInputStream) inputStream).getNextEntry();
				break;
			default:
				inputStream = new GZIPInputStream(in);
				break;
		}
		return inputStream;
	}

	private static CompressionUtils						_instance;

	/**
	 * 取得实例对象
	 */
	public static CompressionUtils getInstance() {
		// Created on the first call and reused afterwards; the class keeps no per-call state in
		// fields.
		if (_instance == null) {
			_instance = new CompressionUtils();
		}
		return _instance;
	}

	private DeflaterOutputStream getOutputStream(OutputStream in, int type) throws IOException {
		DeflaterOutputStream outputStream = null;
		switch (type) {
			case 0:
				outputStream = new GZIPOutputStream(in);
				break;
			case 1:
				outputStream = new ZipOutputStream(in);
				((ZipOutputStream) outputStream).putNextEntry(new ZipEntry("data"));
				break;
			case 2:
				outputStream = new ZipOutputStream(in);
				((ZipOutputStream) outputStream).putNextEntry(new ZipEntry("data"));
				break;
			default:
				outputStream = new GZIPOutputStream(in);
				break;
		}
		return outputStream;
	}

	/**
	 * 压缩字符串
	 */
	public String Compress(String str, int type) throws IOException {
		// Decoding these bytes as UTF-8 could replace invalid sequences and lose data, while
		// ISO-8859-1 keeps every byte value from 0 to 255.
		return new String(CompressToByte(str, type), "ISO-8859-1");
	}

	/**
	 * 压缩字符串
	 */
	public byte[] Compress(byte[] str, int type) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream outgzip = getOutputStream(out, type);
		outgzip.write(str);
		// finish writes the GZIP trailer or the ZIP directory into out; the bytes are copied only
		// after that, otherwise the result would be cut short.
		outgzip.finish();
		outgzip.close();
		byte[] buffer = out.toByteArray();
		outgzip.close();
		return buffer;
	}

	/**
	 * 压缩字符串
	 */
	public byte[] CompressToByte(String str, int type) throws IOException {
		return Compress(str.getBytes("UTF-8"), type);
	}

	/**
	 * 将一个字符串解压
	 */
	public String DeCompress(String str, int type) throws IOException {
		// The string is turned back into its bytes, one char per byte, before inflating.
		return DeCompressToString(str.getBytes("ISO-8859-1"), type);
	}


	/**
	 * 将一个字符串解压
	 */
	public String DeCompressToString(InputStream input, int type) throws IOException {
		byte[] rst = new byte[8192];
		InflaterInputStream inputStream = getInputStream(input, type);
		// reads in chunks of at most 8192 bytes
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		// Stops when read returns -1 at the end of the data; the caller's stream is closed
		// afterwards as well.
		while ((n = inputStream.read(rst)) > 0) {
			out.write(rst, 0, n);
		}
		input.close();
		inputStream.close();
		byte[] buffer = out.toByteArray();
		// Decodes as UTF-8.
		return new String(buffer, "UTF-8");
	}

	/**
	 * 将一个字符串解压
	 *
	 * @throws java.io.IOException
	 */
	public byte[] DeCompress(byte[] str, int type) throws IOException {
		byte[] buffer = new byte[1024];
		ByteArrayInputStream in = new ByteArrayInputStream(str);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InflaterInputStream inputStream = getInputStream(in, type);
		int num = -1;
		// Inflates 1024 bytes at a time until the end of the data; out is closed before
		// toByteArray, which has no effect on a ByteArrayOutputStream.
		while ((num = inputStream.read(buffer)) > 0) {
			out.write(buffer, 0, num);
		}
		in.close();
		inputStream.close();
		out.close();
		return out.toByteArray();
	}


	/**
	 * 将一个字符串解压
	 *
	 * @throws java.io.IOException
	 */

	public String DeCompressToString(byte[] str, int type) throws IOException {
		// The inflated bytes are read as UTF-8 text.
		return new String(DeCompress(str, type), "UTF-8");
	}

}
