/*
 * Stand-in for the chart library's look of a chart (AChartEngine's XYMultipleSeriesRenderer,
 * under the name the code uses; the library can't be had here). It keeps the axis ranges, the
 * x labels, the series looks and the zoom rate; the colours, sizes and switches style a chart
 * the placeholder does not draw.
 */
package org.a.c;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class d {
	private double xMin = Double.MAX_VALUE;
	private double xMax = -Double.MAX_VALUE;
	private double yMin = Double.MAX_VALUE;
	private double yMax = -Double.MAX_VALUE;
	private final Map<Double, String> xLabels = new TreeMap<Double, String>();
	private final List<e> seriesRenderers = new ArrayList<e>();
	private float zoomRate = 1.5f;

	/** Sets the x minimum. */
	public void a(double x) {
		xMin = x;
	}

	/** Sets the x maximum. */
	public void b(double x) {
		xMax = x;
	}

	/** Sets the y minimum. */
	public void c(double y) {
		yMin = y;
	}

	/** Sets the y maximum. */
	public void d(double y) {
		yMax = y;
	}

	/** The x minimum (a reader of this stand-in). */
	public double xMin() {
		return xMin;
	}

	/** The x maximum (a reader of this stand-in). */
	public double xMax() {
		return xMax;
	}

	/** Labels the x position with text. */
	public void a(double x, String text) {
		xLabels.put(x, text);
	}

	/** Adds the look of the next series. */
	public void a(e renderer) {
		seriesRenderers.add(renderer);
	}

	/** The zoom rate. */
	public float z() {
		return zoomRate;
	}

	/** Sets the zoom rate. */
	public void c(float rate) {
		zoomRate = rate;
	}

	/** Axes colour. */
	public void c(int color) {
	}

	/** Labels colour. */
	public void d(int color) {
	}

	/** Labels text size. */
	public void d(float size) {
	}

	/** Axis title text size. */
	public void a(float size) {
	}

	/** Margins: top, left, bottom, right. */
	public void a(int[] margins) {
	}

	/** Shows the legend. */
	public void d(boolean show) {
	}

	/** Shows the grid. */
	public void f(boolean show) {
	}

	/** Whether the background colour applies. */
	public void c(boolean apply) {
	}

	/** Whether the chart is drawn in its own area. */
	public void e(boolean inScroll) {
	}

	/** Number of x labels. */
	public void r(int count) {
	}

	/** Number of y labels. */
	public void p(int count) {
	}

	/** Grid colour. */
	public void t(int color) {
	}

	/** Background colour. */
	public void b(int color) {
	}

	/** Margins colour. */
	public void s(int color) {
	}

	/** Pan enabled on x, y. */
	public void a(boolean x, boolean y) {
	}

	/** Zoom enabled on x, y. */
	public void b(boolean x, boolean y) {
	}

	/** Alignment of the y labels. */
	public void a(Paint.Align align) {
	}
}
