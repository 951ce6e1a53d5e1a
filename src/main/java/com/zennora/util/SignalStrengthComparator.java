/*
 * Orders wifi scan results by the absolute value of level. ScanResult levels are negative dBm, so
 * the strongest signal sorts first. For example, -40 against -70 compares 40 with 70 and returns
 * -1.
 */
package com.zennora.util;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * 按信号强度（level 的绝对值）比较扫描结果
 */
final class SignalStrengthComparator implements Comparator {

	/**
	 * 比较两个扫描结果的信号强度
	 * 
	 * @return int (-1 0 or 1) o1 的 level 绝对值较小返回-1；相等返回0；较大返回1
	 */
	public final int compareLevel(ScanResult object1, ScanResult object2) {
		int o1Level = object1.level;
		int o2Level = object2.level;
		int absO1Level = o1Level>0?o1Level:(0-o1Level);
		int absO2Level = o2Level>0?o2Level:(0-o2Level);
		if (absO1Level > absO2Level)
			return 1;
		else if (absO1Level == absO2Level)
			return 0;
		else
			return -1;
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		// An argument that is not a ScanResult throws ClassCastException.
		return compareLevel((ScanResult) obj1, (ScanResult) obj2);
	}
}
