/*
 * Maps any integer position to one of twelve fixed colors, cycling through the table.
 */
package com.ralderel.media2;

import android.graphics.Color;

public class ColorPalette {

	private int colorCount = 0;
	private int[] palette = {
			Color.rgb(0xe8, 0x3b, 0x68),
			Color.rgb(0xf5, 0xb9, 0x35),
			Color.rgb(0x7d, 0xdd, 0x21),
			Color.rgb(0xe8, 0x3b, 0x68),
			Color.rgb(0x2a, 0x75, 0x00),
			Color.rgb(0xe8, 0x3b, 0x68),
			Color.rgb(0xa0, 0x69, 0xe0),
			Color.rgb(0xf5, 0x6c, 0x40),
			Color.rgb(0x7e, 0x43, 0x45),
			Color.rgb(0x39, 0xa5, 0xff),
			Color.rgb(0xf6, 0x6b, 0x42),
			Color.rgb(0xf5, 0xba, 0x35),
	};
	
	public ColorPalette() {
		colorCount = palette.length;
	}

	public int colorAt(int position) {
		// Negative positions map to the first color; others wrap, so 13 gives 13 % 12 = 1, the
		// second color.
		if (position < 0) {
			position = 0;
		}
		return palette[position % colorCount];
	}

}
