package com.ralderel.common.model;

/**
 * Checked exception; setMessage stores text in a private field, separate from the message given to
 * super.
 */
public class MessageException extends Exception{
	private int code = 0;
	private String message = "";
	public MessageException(){}
	public MessageException(String message){
		super(message);
	}
	
	public void setMessage(String m){
		message = m;
	}
}
