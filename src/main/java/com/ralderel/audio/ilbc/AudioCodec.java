/*
 * Static pass-through to the native IlbcCodec: each method hands its arguments on unchanged and
 * returns the native call's int result.
 */
package com.ralderel.audio.ilbc;

import nativelib.IlbcCodec;

/**
 * Class AudioCodec
 * 
 * */
public class AudioCodec {

	/**
	 * AudioEncoder calls this once per worker thread with 30, before it encodes anything.
	 */
	public static int audio_codec_init(int mode) {
		return IlbcCodec.init(mode);
	}

	public static int audio_encode(byte data[], int e_offset,
			int length, byte encoded[], int d_offset) {
		return IlbcCodec.encode(data, e_offset, length, encoded, d_offset);
	}

	public static int audio_decode(byte encoded[], int e_offset,
			int length, byte data[], int d_offset) {
		return IlbcCodec.decode(encoded, e_offset, length, data, d_offset);
	}
}
