/*
 * Stand-in for the map SDK's RouteLine (the SDK can't be had here): one planned route, its ends,
 * length in metres, time in seconds and steps.
 */
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
	private final RouteNode starting;
	private final RouteNode terminal;
	private final int distance;
	private final int duration;
	private final List<T> steps;

	protected RouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<T> steps) {
		this.starting = starting;
		this.terminal = terminal;
		this.distance = distance;
		this.duration = duration;
		this.steps = steps;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	/** Plans between bare points carry no title. */
	public String getTitle() {
		return null;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
