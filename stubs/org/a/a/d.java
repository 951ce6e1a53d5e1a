/*
 * Stand-in for the chart library's point shapes (AChartEngine's PointStyle, under the name the
 * code uses; the library can't be had here).
 */
package org.a.a;

public enum d {
	CIRCLE, DIAMOND
}
