package com.belsanex.ganga.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Looks the SDK's resources up by name in the host application's package, so that the SDK can be
 * built without the host's R class. A missing name gives 0 (null for views and drawables, "" for
 * strings).
 */
public class ResourceUtils {

	public static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getResourceId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getThemeId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	/** The colour's value, ready for setTextColor. */
	public static int getColor(Context context, String name) {
		int id = getIdentifier(context, name, "color");
		return id == 0 ? 0 : context.getResources().getColor(id);
	}

	public static String getString(Context context, String name) {
		int id = getIdentifier(context, name, "string");
		return id == 0 ? "" : context.getString(id);
	}

	public static Drawable getDrawable(Context context, String name) {
		int id = getDrawableId(context, name);
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	public static View findViewByName(Context context, View parent, String name) {
		return parent.findViewById(getResourceId(context, name));
	}
}
