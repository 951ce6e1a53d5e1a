/*
 * Stand-in for the navigation SDK's BNaviEngineManager (the SDK can't be had here): only the
 * listener that hears how the engine start went.
 */
package com.baidu.navisdk;

public class BNaviEngineManager {

	public interface NaviEngineInitListener {
		void engineInitSuccess();

		void engineInitStart();

		void engineInitFail();
	}
}
