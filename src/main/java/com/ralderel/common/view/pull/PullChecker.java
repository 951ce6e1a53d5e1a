/*
 * Reports whether content sits at an edge where pulling down or up may start.
 */
package com.ralderel.common.view.pull;

public interface PullChecker {
	boolean canPullDown();
	boolean canPullUp();
}
