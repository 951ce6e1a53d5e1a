package com.ralderel.common.model;

/**
 * The notice a sheet item's check query gives: a message and its kind ("2" inform, "3" ask,
 * anything else warn).
 */
public class ItemOption {
	private String type;
	private String message;

	public ItemOption(String type, String message) {
		this.type = type;
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	/** The check query's second column: the kind of the notice. */
	public void setExtra(String extra) {
		this.type = extra;
	}
}
