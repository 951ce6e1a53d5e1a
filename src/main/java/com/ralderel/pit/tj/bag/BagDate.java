/*
 * Plain year, month and day holder filled and read by BagManager.
 */
package com.ralderel.pit.tj.bag;

public class BagDate {

	public int year;
	public int month;
	public int day;
	
}
