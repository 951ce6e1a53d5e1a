/*
 * Stand-in for the chart library's series of points (AChartEngine's XYSeries, under the name the
 * code uses; the library can't be had here).
 */
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class e {
	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public e(String title) {
		this.title = title;
	}

	/** Adds the point (x, y). */
	public void a(double x, double y) {
		points.add(new double[] { x, y });
	}

	/** The number of points (a reader of this stand-in). */
	public int count() {
		return points.size();
	}

	/** The x of the point at the index (a reader of this stand-in). */
	public double x(int index) {
		return points.get(index)[0];
	}
}
