/*
 * Fixed-size byte ring buffer. write copies bytes in at writePos and read copies them out from
 * readPos, and each index wraps to 0 at capacity. Both methods clamp the request to the space or
 * data available and return how many bytes they moved, or 0 when the buffer is full or empty. The
 * indices are not synchronized.
 */
package com.ralderel.audio;

import android.util.Log;

public class RingBuffer {

    public RingBuffer( int cap) {
        capacity = cap;
        buffer = new byte[(int)cap];
        writePos = readPos = 0;
    }

    // 可写或可读的字节数，写入时保留一个空位以区分满与空
    private int getAvailable(boolean write) {
        if (write) {
            // For example, with capacity 8, writePos 5 and readPos 2, the free space is 8-5+2-1 =
            // 4 bytes.
            if (writePos > readPos)
                return capacity - writePos + readPos - 1;
            if (writePos < readPos)
                return readPos - writePos - 1;
            return capacity - 1;
        } else {
            if (writePos > readPos)
                return writePos - readPos;
            // For example, with capacity 8, readPos 6 and writePos 2, the readable data is 8-6+2 =
            // 4 bytes (indices 6, 7, 0, 1).
            if (writePos < readPos)
                return capacity - readPos + writePos;
            return 0;
        }
    }

    /**
     * Bytes land at data[0] onward, so data must hold at least len bytes.
     */
    public int read(byte[] data, int len) {
        int maxSize = getAvailable(false);
        if (maxSize == 0) {
            Log.d(RingBuffer.class.getSimpleName(), "No data");
            return 0;
        }

        if (len > maxSize)
            len = maxSize;
        for (int i = 0; i < len; ++i) {
            data[i] = buffer[readPos++];
            if (readPos == capacity)
                readPos = 0;
        }
        return len;
    }

    /**
     * When space is short, the bytes beyond the returned count are dropped, and the caller must
     * resend them.
     */
    public int write(byte[] data, int len) {
        int maxSize = getAvailable(true);
        if (maxSize == 0) {
            Log.e(RingBuffer.class.getSimpleName(), "Buffer overrun. Data will not be written");
            return 0;
        }

        if (len > maxSize)
            len = maxSize;

        for (int i = 0; i < len; ++i) {
            buffer[writePos++] = data[i];
            if (writePos == capacity)
                writePos = 0;
        }

        return len;
    }

    private byte[] buffer;

    private int readPos, writePos; 

    private int capacity;
}
