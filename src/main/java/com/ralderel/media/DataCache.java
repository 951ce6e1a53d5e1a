package com.ralderel.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection factory: each call hands back a new, empty collection of the type the caller asks
 * for.
 */
public class DataCache {

	public static <T> List<T> newList() {
		return new ArrayList<T>();
	}

	public static <K, V> Map<K, V> newMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}

	public static <T> List<T> newPageList() {
		return new ArrayList<T>();
	}

	public static <T> List<T> getDataList() {
		return new ArrayList<T>();
	}

	public static <T> List<T> getPkgList() {
		return new ArrayList<T>();
	}

	public static <T> List<T> getPayStyleList() {
		return new ArrayList<T>();
	}

	public static <T> List<T> getParams() {
		return new ArrayList<T>();
	}

	public static <T> List<T> getGuidePageCodes() {
		return new ArrayList<T>();
	}

	public static <K, V> Map<K, V> getGuidePageMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> Map<K, V> getCache() {
		return new HashMap<K, V>();
	}

	public static <K, V> Map<K, V> getTimeCache() {
		return new HashMap<K, V>();
	}
}
