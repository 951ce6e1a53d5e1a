/*
 * Stand-in for the map SDK's RoutePlanSearch (the SDK can't be had here). Each plan is one
 * straight step from the start to the end: its length is the great-circle distance, its time
 * that length at walking pace (1.2 m/s) or, by car, at 8 m/s. The stand-in knows no bus lines,
 * so a transit plan is that step walked. Without both ends there is nothing to plan and the
 * result says so. The answer goes to the listener before the search call returns.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
	private static final double WALKING_SPEED = 1.2;
	private static final double DRIVING_SPEED = 8.0;

	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		List<WalkingRouteLine> lines = null;
		if (canPlan(option.from, option.to)) {
			int distance = distance(option.from, option.to);
			List<WalkingRouteLine.WalkingStep> steps = Collections.singletonList(
					new WalkingRouteLine.WalkingStep("直行" + distance + "米，到达终点"));
			lines = new ArrayList<WalkingRouteLine>();
			lines.add(new WalkingRouteLine(node(option.from), node(option.to), distance,
					duration(distance, WALKING_SPEED), steps));
		}
		if (listener != null) {
			listener.onGetWalkingRouteResult(new WalkingRouteResult(lines));
		}
		return true;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		List<DrivingRouteLine> lines = null;
		if (canPlan(option.from, option.to)) {
			int distance = distance(option.from, option.to);
			List<DrivingRouteLine.DrivingStep> steps = Collections.singletonList(
					new DrivingRouteLine.DrivingStep("直行" + distance + "米，到达终点"));
			lines = new ArrayList<DrivingRouteLine>();
			lines.add(new DrivingRouteLine(node(option.from), node(option.to), distance,
					duration(distance, DRIVING_SPEED), steps));
		}
		if (listener != null) {
			listener.onGetDrivingRouteResult(new DrivingRouteResult(lines));
		}
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		List<TransitRouteLine> lines = null;
		if (canPlan(option.from, option.to)) {
			int distance = distance(option.from, option.to);
			List<TransitRouteLine.TransitStep> steps = Collections.singletonList(
					new TransitRouteLine.TransitStep("步行" + distance + "米，到达终点",
							TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING, null));
			lines = new ArrayList<TransitRouteLine>();
			lines.add(new TransitRouteLine(node(option.from), node(option.to), distance,
					duration(distance, WALKING_SPEED), steps));
		}
		if (listener != null) {
			listener.onGetTransitRouteResult(new TransitRouteResult(lines));
		}
		return true;
	}

	private static boolean canPlan(PlanNode from, PlanNode to) {
		return from != null && to != null && from.location != null && to.location != null;
	}

	private static int distance(PlanNode from, PlanNode to) {
		return (int) Math.round(DistanceUtil.getDistance(from.location, to.location));
	}

	private static int duration(int distance, double speed) {
		return (int) Math.round(distance / speed);
	}

	private static RouteNode node(PlanNode plan) {
		return new RouteNode(new LatLng(plan.location.latitude, plan.location.longitude));
	}
}
