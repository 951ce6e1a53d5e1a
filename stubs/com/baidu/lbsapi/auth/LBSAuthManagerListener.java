/*
 * Stand-in for the SDK's key check listener LBSAuthManagerListener (the SDK can't be had here):
 * status 0 means the key was accepted.
 */
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String message);
}
