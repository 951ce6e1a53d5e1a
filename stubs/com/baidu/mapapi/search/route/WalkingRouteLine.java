/*
 * Stand-in for the map SDK's WalkingRouteLine (the SDK can't be had here).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<WalkingStep> steps) {
		super(starting, terminal, distance, duration, steps);
	}

	public static class WalkingStep extends RouteStep {
		WalkingStep(String instructions) {
			super(instructions);
		}
	}
}
