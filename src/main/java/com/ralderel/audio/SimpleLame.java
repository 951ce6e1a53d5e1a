package com.ralderel.audio;

import nativelib.Lame;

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

    public static void init(int inSampleRate, int outChannel,
                                   int outSampleRate, int outBitrate, int quality) {
        Lame.init(inSampleRate, outChannel, outSampleRate, outBitrate, quality);
    }

    public static int encode(short[] buffer_l, short[] buffer_r,
                                    int samples, byte[] mp3buf) {
        return Lame.encode(buffer_l, buffer_r, samples, mp3buf);
    }

    public static int flush(byte[] mp3buf) {
        return Lame.flush(mp3buf);
    }

}
