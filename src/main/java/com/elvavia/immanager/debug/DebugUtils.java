/*
 * Static debug-log hook that takes a source object and a message and performs no action.
 */
package com.elvavia.immanager.debug;

public class DebugUtils {

	public static void logDebug(Object o, String str) {
	}
}
