/*
 * Stand-in for the navigation SDK's IBNTTSPlayerListener (the SDK can't be had here): the voice
 * the navigator speaks through.
 */
package com.baidu.navisdk.comapi.tts;

public interface IBNTTSPlayerListener {
	int playTTSText(String speech, int preempt);

	void phoneHangUp();

	void phoneCalling();

	int getTTSState();
}
