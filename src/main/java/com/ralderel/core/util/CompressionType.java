/*
 * Names three compression kinds with fixed codes 0, 1 and 2; toString returns each constant's
 * name.
 */
package com.ralderel.core.util;

public enum CompressionType {
	GZip(0), BZip2(1), Zip(2);
	private int	type;
	private CompressionType(int t) {
		type = t;
	}
	@Override
	public String toString() {
		String t = "";
		switch (type) {
			case 0:
				t = "GZip";
				break;
			case 1:
				t = "BZip2";
				break;
			case 2:
				t = "Zip";
				break;
		}
		return t;
	}
}
