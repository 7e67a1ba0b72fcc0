/*
 * Finds resources by name in the app's own package at run time, for code that has no compile-time
 * resource ids for them.
 */
package com.elvavia.common.bundleutility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Looks the app's resources up by name, so that library views find the values the app gives them.
 */
public final class AppBundleManager {

	private AppBundleManager() {
	}

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource has that name; getStringId passes that 0 on,
		// while the dimension, drawable and colour lookups hand it to resource calls that throw
		// for it.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getPixelDimenInBundle(Context context, String name) {
		return context.getResources().getDimensionPixelSize(getId(context, name, "dimen"));
	}

	public static Drawable getDrawableInBundle(Context context, String name) {
		return ContextCompat.getDrawable(context, getId(context, name, "drawable"));
	}

	public static int getColorInBundle(Context context, String name) {
		return ContextCompat.getColor(context, getId(context, name, "color"));
	}
}
