/*
 * Holds one queued block of audio: a byte array and the count of its bytes that are meant to be
 * used.
 */
package com.ralderel.audio.ilbc;

/**
 * Class AudioChunk
 * 音频分块
 * */
public class AudioChunk {
	// 分块长度
	private int length;
	// 分块内容
	private byte[] data;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setData(byte[] src) {
		this.data = src;
	}

	public byte[] getData() {
		return data;
	}

}
