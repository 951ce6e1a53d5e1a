/*
 * Stand-in for the navigation SDK's BNavigatorTTSPlayer (the SDK can't be had here): the
 * navigator speaks its guidance through the listener set here.
 */
package com.baidu.navisdk.comapi.tts;

public class BNavigatorTTSPlayer {
	private static IBNTTSPlayerListener listener;

	public static void setTTSPlayerListener(IBNTTSPlayerListener ttsListener) {
		listener = ttsListener;
	}

	/** Returns what the listener returns, or 0 when no voice is set. */
	public static int playText(String speech) {
		IBNTTSPlayerListener current = listener;
		return current != null ? current.playTTSText(speech, 1) : 0;
	}
}
