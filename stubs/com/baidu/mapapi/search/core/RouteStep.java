/*
 * Stand-in for the map SDK's RouteStep (the SDK can't be had here): one step of a route, with
 * the text that tells it.
 */
package com.baidu.mapapi.search.core;

public class RouteStep {
	private final String instructions;

	protected RouteStep(String instructions) {
		this.instructions = instructions;
	}

	public String getInstructions() {
		return instructions;
	}
}
