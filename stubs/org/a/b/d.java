/*
 * Stand-in for the chart library's set of series (AChartEngine's XYMultipleSeriesDataset, under
 * the name the code uses; the library can't be had here).
 */
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {
	private final List<e> series = new ArrayList<e>();

	/** Adds a series. */
	public void a(e s) {
		series.add(s);
	}

	/** The series at the index (a reader of this stand-in). */
	public e series(int index) {
		return series.get(index);
	}
}
