/*
 * Stand-in for the navigation SDK's speech player BNTTSPlayer (the SDK can't be had here). There
 * is no speech engine here: the text is written to the log, and the player is idle again at once.
 */
package com.baidu.navisdk.comapi.tts;

import android.util.Log;

public class BNTTSPlayer {
	private static final int STATE_IDLE = 1;
	private static boolean ready;

	public static void initPlayer() {
		ready = true;
	}

	/** 1 when the text was taken, 0 before initPlayer. */
	public static int playTTSText(String speech, int preempt) {
		if (!ready) {
			return 0;
		}
		Log.i("BNTTSPlayer", speech);
		return 1;
	}

	public static int getTTSState() {
		return STATE_IDLE;
	}
}
