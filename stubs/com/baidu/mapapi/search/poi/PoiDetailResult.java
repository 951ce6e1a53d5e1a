/*
 * Stand-in for the map SDK's PoiDetailResult (the SDK can't be had here): whether the place
 * asked for is known.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	PoiDetailResult(boolean found) {
		if (!found) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}
}
