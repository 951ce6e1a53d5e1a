/*
 * Mutable int box whose public value callers read and change in place.
 */
package com.ralderel.model;

public class ValueHolder {
	public int value;
	public ValueHolder(int init) {
		value = init;
	}
}
