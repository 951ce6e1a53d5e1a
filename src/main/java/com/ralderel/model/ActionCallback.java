/*
 * Callback with no arguments or result, invoked through execute.
 */
package com.ralderel.model;

public interface ActionCallback {
	public void execute();
}
