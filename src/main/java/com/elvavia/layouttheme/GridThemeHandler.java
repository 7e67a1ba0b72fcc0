/*
 * Gives the shared ThemeHandler logic the grid theme folder, and builds the default grid theme
 * straight from the app's assets without any download.
 */
package com.elvavia.layouttheme;

import android.content.Context;

/**
 * Grid themes: archives kept in the "theme-grid" folder, downloaded by their id; the default one
 * ships in the app's assets.
 */
public class GridThemeHandler extends ThemeHandler {

	public static final String DEFAULT_THEME_NAME = ThemeFile.GRID_THEME_PREFIX + "default";

	public GridThemeHandler(Context context, String themeName) {
		super(context, themeName, true);
	}

	@Override
	protected String getThemeFolderName() {
		return ThemeFile.GRID_THEME_FOLDER;
	}

	/**
	 * @return the default grid theme, unpacked from the assets, or null when it can't be read.
	 */
	public static ThemeFile getDefaultThemeFile(Context context) {
		// The folder name is the one downloaded grid themes use, but the ASSETSDIR path makes the
		// archive come from the assets.
		ThemeFile themeFile = new ThemeFile(context, DEFAULT_THEME_NAME, ThemeFile.GRID_THEME_FOLDER, ThemeFile.Path.ASSETSDIR);
		// When init returns false the archive couldn't be read, and the caller gets null instead
		// of the ThemeFile.
		return themeFile.init() ? themeFile : null;
	}
}
