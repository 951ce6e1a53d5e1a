/*
 * Stand-in for the navigation SDK's LocData (the SDK can't be had here): a position report. The
 * stand-in navigator sends none.
 */
package com.baidu.navisdk.model.datastruct;

public class LocData {
}
