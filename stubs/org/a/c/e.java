/*
 * Stand-in for the chart library's look of one series (AChartEngine's XYSeriesRenderer, under
 * the name the code uses; the library can't be had here). The placeholder chart draws no
 * series, so the look is only kept.
 */
package org.a.c;

public class e {
	private int color;
	private org.a.a.d pointStyle = org.a.a.d.CIRCLE;
	private boolean fillPoints;

	/** Sets the colour. */
	public void a(int color) {
		this.color = color;
	}

	/** Sets the point shape. */
	public void a(org.a.a.d pointStyle) {
		this.pointStyle = pointStyle;
	}

	/** Sets whether points are filled. */
	public void b(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}
}
