package com.ralderel.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音为mp3文件: start(path) records the microphone on its own thread through the LAME encoder
 * into path; stop() ends the recording and closes the file.
 */
public class AudioRecorder {

	private static final int SAMPLE_RATE = 8000;
	private static final int BIT_RATE = 32;
	private static final PcmFormat FORMAT = PcmFormat.PCM_16BIT;

	private AudioRecord audioRecord;
	private Thread thread;
	private volatile boolean recording = false;
	private IOException error;

	public AudioRecorder() {
	}

	/**
	 * A missing folder is created. A call while recording is ignored.
	 */
	public void start(String path) throws IOException {
		if (recording)
			return;
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);

		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0)
			throw new IOException("audio record unavailable");

		final FileOutputStream output = new FileOutputStream(file);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		SimpleLame.initEncoder(SAMPLE_RATE, 1, SAMPLE_RATE, BIT_RATE);

		error = null;
		try {
			audioRecord.startRecording();
		} catch (RuntimeException ex) {
			output.close();
			file.delete();
			audioRecord.release();
			audioRecord = null;
			throw new IOException("audio record unavailable", ex);
		}
		recording = true;
		thread = new Thread() {
			@Override
			public void run() {
				short[] pcm = new short[bufferSize / FORMAT.getSampleBytes()];
				// LAME's worst case: 1.25 bytes a sample plus 7200.
				byte[] mp3 = new byte[(int) (7200 + pcm.length * 2 * 1.25)];
				try {
					while (recording) {
						int read = audioRecord.read(pcm, 0, pcm.length);
						if (read > 0) {
							int encoded = SimpleLame.encode(pcm, pcm, read, mp3);
							if (encoded > 0)
								output.write(mp3, 0, encoded);
						}
					}
					int flushed = SimpleLame.flush(mp3);
					if (flushed > 0)
						output.write(mp3, 0, flushed);
				} catch (IOException ex) {
					error = ex;
				} finally {
					try {
						output.close();
					} catch (IOException ex) {
						if (error == null)
							error = ex;
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Waits for the file to be closed; a write failure during the recording is thrown here.
	 */
	public void stop() throws IOException {
		if (!recording)
			return;
		recording = false;
		try {
			thread.join();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		if (error != null)
			throw error;
	}
}
