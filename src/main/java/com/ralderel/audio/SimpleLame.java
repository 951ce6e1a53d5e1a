package com.ralderel.audio;

/**
 * @Description: lame encoder wrapper
 */

public class SimpleLame {

    /**
     * @param inSampleRate     input sample rate in Hz.
     * @param outChannel       number of channels in input stream.
     * @param outSampleRate    output sample rate in Hz.
     * @param outBitrate       output bit rate.
     */
    public static void initEncoder(int inSampleRate, int outChannel,
                           int outSampleRate, int outBitrate) {
        init(inSampleRate, outChannel, outSampleRate, outBitrate, 7);
    }

    public static native void init(int inSampleRate, int outChannel,
                                   int outSampleRate, int outBitrate, int quality);

    public static native int encode(short[] buffer_l, short[] buffer_r,
                                    int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

}
