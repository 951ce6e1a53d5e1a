/*
 * Computes a per-pixel score from a YUV420SP frame. The luma plane is followed by an interleaved
 * chroma plane read as V then U, with each pair shared by a 2x2 pixel block.
 */
package com.ralderel.media2;

import android.util.Log;

public abstract class YuvLumaStats {
	public static int averageYuvLuma(byte[] yuv,int width,int height) {
		int num = width*height;
		int avg = 0;
		
		if(yuv != null) {
			// The sum is divided by the full pixel count, including pixels the filter skipped.
			avg = sumYuvScore(yuv,width,height) / num;
		}
		
		return avg;
	}
	/**
	 * Sums a weighted RGB score over the pixels of a YUV420SP frame whose
	 * (r + g + b) / r ratio lies between 2 and 3.
	 */
	private static int sumYuvScore(byte[] yuv, int width,int height){
		int sum = 0;
		if(yuv != null) {
			double yScore = 0.3, uScore = 0.59 , vScore = 0.11;
			
			final int frameSize = width * height;

			int y, i, uvp, u, v;

			int yuvIndex = 0;
			for (int j = 0; j < height; j++) {
				// Rows 0 and 1 start at chroma row 0, rows 2 and 3 at chroma row 1, and so on.
				uvp = frameSize + (j >> 1) * width;
				u = 0;
				v = 0;
				for (i = 0; i < width; i++, ++yuvIndex) {
					y = (0xff & ((int) yuv[yuvIndex])) - 16;
					if (y < 0)
						y = 0;
					if ((i & 1) == 0) {
						v = (0xff & yuv[uvp++]) - 128;
						u = (0xff & yuv[uvp++]) - 128;
					}
					double bTemp = y + 2.032 * u;
					int b2 = (int)bTemp;
					int r2 = (int)(y + 1.140 * v);
					int g2 = (int)(y - 0.394 * u - 0.581 * v);
					if(r2 != 0) {
						// Integer division: r2=100, g2=90, b2=80 gives 270/100 = 2, so that pixel
						// is counted.
						int coeff = (r2 + g2 + b2)/r2;
						if(coeff >= 2  && coeff <= 3) {
							sum += (int)(r2 * yScore + g2 * uScore + b2 * vScore);
						}
					}
				}
			}
			Log.d("TAG", "Sum:"+sum+",FrameSize:"+frameSize);
		}
		return sum;
	}

}
