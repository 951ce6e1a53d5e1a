/*
 * Stand-in for the map SDK's TransitRoutePlanOption (the SDK can't be had here).
 */
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
	PlanNode from;
	PlanNode to;

	/** A straight step between two points needs no city. */
	public TransitRoutePlanOption city(String city) {
		return this;
	}

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	/** One straight step has no alternatives, so every policy plans the same line. */
	public TransitRoutePlanOption policy(TransitPolicy policy) {
		return this;
	}

	public enum TransitPolicy {
		EBUS_TIME_FIRST
	}
}
