/*
 * Stand-in for the native LAME MP3 encoder library, which can't be loaded here: a plain one that
 * does not compress. It writes the left channel's 16-bit samples little-endian, so a "recording"
 * holds raw PCM (at the rate given to init) rather than MP3 frames.
 */
package nativelib;

public class Lame {

	/** Nothing to set up: the samples are written as they come. */
	public static void init(int inRate, int outChannel, int outRate, int outBitrate, int quality) {
	}

	/** Writes samples of bufferLeft into mp3buf; returns the bytes written, -1 if it is too small. */
	public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
		if (mp3buf.length < samples * 2)
			return -1;
		for (int i = 0; i < samples; i++) {
			mp3buf[2 * i] = (byte) (bufferLeft[i] & 0xff);
			mp3buf[2 * i + 1] = (byte) ((bufferLeft[i] >> 8) & 0xff);
		}
		return samples * 2;
	}

	/** Nothing is held back, so nothing is left to flush. */
	public static int flush(byte[] mp3buf) {
		return 0;
	}
}
