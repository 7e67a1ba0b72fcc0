/*
 * Points the shared ThemeHandler logic at the layout theme folder; all other behaviour is
 * inherited.
 */
package com.elvavia.layouttheme;

import android.content.Context;

/**
 * Layout themes: archives kept in the "theme-layout" folder, downloaded by the id that an
 * issue's layout.json names.
 */
public class LayoutThemeHandler extends ThemeHandler {

	public LayoutThemeHandler(Context context, String themeName) {
		super(context, themeName, true);
	}

	@Override
	protected String getThemeFolderName() {
		return ThemeFile.LAYOUT_THEME_FOLDER;
	}
}
