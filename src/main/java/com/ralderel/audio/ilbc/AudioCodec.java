package com.ralderel.audio.ilbc;

/**
 * Class AudioCodec
 * 
 * */
public class AudioCodec {

	public static native int audio_codec_init(int mode);

	public static native int audio_encode(byte data[], int e_offset,
			int length, byte encoded[], int d_offset);

	public static native int audio_decode(byte encoded[], int e_offset,
			int length, byte data[], int d_offset);

	// 加载编解码C库
	static {
		// Runs once when the class is first used, so the native methods are bound before any call
		// reaches them.
		System.loadLibrary("iLBC_codec");
	}
}
