package com.ralderel.core.entity;

/**
 * An event for the handlers registered under name: what becomes Message.what and the event
 * itself Message.obj.
 */
public class HndMsgData {

	public int what;
	public String name;
	public String msg;

	public HndMsgData(int what, String name, String msg) {
		this.what = what;
		this.name = name;
		this.msg = msg;
	}
}
