package com.ralderel.common.helper;

/**
 * The sheet editor's helper. SheetDetailBase only holds a field of this type; nothing calls a
 * member on it.
 */
public class SheetHelper {
}
