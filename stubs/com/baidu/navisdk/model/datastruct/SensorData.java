/*
 * Stand-in for the navigation SDK's SensorData (the SDK can't be had here): a compass report.
 * The stand-in navigator sends none.
 */
package com.baidu.navisdk.model.datastruct;

public class SensorData {
}
