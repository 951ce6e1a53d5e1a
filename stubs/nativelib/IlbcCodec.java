/*
 * Stand-in for the native iLBC codec library (libiLBC_codec), which can't be loaded here: a plain
 * pass-through. "Encoding" copies the 16-bit PCM unchanged and "decoding" copies it back, so the
 * voice link carries raw PCM instead of iLBC frames.
 */
package nativelib;

public class IlbcCodec {

	/** Any frame mode (20 or 30 ms) is accepted: pass-through has no frames. Returns 0, success. */
	public static int init(int frameMode) {
		return 0;
	}

	/** Copies length bytes of PCM into encoded; returns the bytes written. */
	public static int encode(byte[] data, int offset, int length, byte[] encoded, int encodedOffset) {
		int n = Math.min(length, encoded.length - encodedOffset);
		System.arraycopy(data, offset, encoded, encodedOffset, n);
		return n;
	}

	/** Copies length bytes back into PCM; returns the bytes written. */
	public static int decode(byte[] encoded, int offset, int length, byte[] data, int dataOffset) {
		int n = Math.min(length, data.length - dataOffset);
		System.arraycopy(encoded, offset, data, dataOffset, n);
		return n;
	}
}
