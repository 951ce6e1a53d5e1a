/*
 * Stand-in for the map SDK's TransitRouteLine (the SDK can't be had here). A step is walked or
 * ridden; a ridden one names its line.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	TransitRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<TransitStep> steps) {
		super(starting, terminal, distance, duration, steps);
	}

	public static class TransitStep extends RouteStep {
		private final TransitRouteStepType stepType;
		private final VehicleInfo vehicleInfo;

		TransitStep(String instructions, TransitRouteStepType stepType, VehicleInfo vehicleInfo) {
			super(instructions);
			this.stepType = stepType;
			this.vehicleInfo = vehicleInfo;
		}

		public TransitRouteStepType getStepType() {
			return stepType;
		}

		/** Null for a walked step. */
		public VehicleInfo getVehicleInfo() {
			return vehicleInfo;
		}

		/** WAKLING is spelt as the SDK spells it. */
		public enum TransitRouteStepType {
			BUSLINE, SUBWAY, WAKLING
		}
	}
}
