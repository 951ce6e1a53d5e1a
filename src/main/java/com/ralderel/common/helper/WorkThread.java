/*
 * A Thread subclass that keeps a name, priority, timeout, payload and extra value in its own
 * fields for subclasses to read. The constructors chain, and they do not pass name or priority to
 * Thread itself.
 */
package com.ralderel.common.helper;

public class WorkThread extends Thread {

	protected String name;

	protected int priority;

	protected int timeout;

	protected Object payload;

	protected Object extra;

	public WorkThread(Object payload) {
		this.payload = payload;
	}

	public WorkThread(String name) {
		this.name = name;
	}

	public WorkThread(String name, int priority, int timeout) {
		this(name);
		this.priority = priority;
		this.timeout = timeout;
	}

	public WorkThread(String name, int priority, int timeout, Object payload) {
		this(name, priority, timeout);
		this.payload = payload;
	}

	public WorkThread(String name, int priority, int timeout, Object payload,
			Object extra) {
		this(name, priority, timeout, payload);
		this.extra = extra;
	}

	/**
	 * Drops the object references; priority and timeout keep their values.
	 */
	public void release() {
		this.name = null;
		this.payload = null;
		this.extra = null;
	}
}
