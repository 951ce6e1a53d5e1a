/*
 * Stand-in for the map SDK's DrivingRoutePlanOption (the SDK can't be had here).
 */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
	PlanNode from;
	PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	/** One straight step has no alternatives, so every policy plans the same line. */
	public DrivingRoutePlanOption policy(DrivingPolicy policy) {
		return this;
	}

	public enum DrivingPolicy {
		ECAR_TIME_FIRST
	}
}
