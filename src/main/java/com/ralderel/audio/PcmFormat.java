/*
 * Lists two PCM sample widths, each pairing its bytes per sample with an integer id that getLameId
 * returns for the encoder.
 */
package com.ralderel.audio;

/**
 * @Description: pcm format
 */

public enum PcmFormat {
    PCM_8BIT(1, 3),
    PCM_16BIT(2, 2);

    private int sampleBytes;
    private int lameId;

    PcmFormat(int sampleBytes, int id) {
        this.sampleBytes = sampleBytes;
        this.lameId = id;
    }

    public int getSampleBytes() {
        return this.sampleBytes;
    }

    public int getLameId() {
        return this.lameId;
    }
}
