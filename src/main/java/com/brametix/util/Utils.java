/*
 * Null-safe helpers for strings and collections, where null always counts as empty.
 */
package com.brametix.util;

import java.util.Collection;

public class Utils {

	/**
	 * A string of only spaces is not empty here; it has length.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** The string, or "" for null. */
	public static String safeString(String str) {
		return str == null ? "" : str;
	}
}
