/*
 * Answers the theme questions from the dark_theme setting, read afresh each time, so a changed
 * setting shows on the next screen that asks.
 */
package com.appyet.context;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import store.maplepalm.R;

/**
 * Dark or light, a plain setting (dark_theme), light by default.
 */
public class ThemeManager {
	private final Context context;
	private final SharedPreferences settings;

	public ThemeManager(Context context, SharedPreferences settings) {
		this.context = context;
		this.settings = settings;
	}

	public boolean isDarkTheme() {
		return settings.getBoolean("dark_theme", false);
	}

	/** The style that the screens set before they are created. */
	public int getStyle() {
		return isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme;
	}

	public Theme getTheme() {
		Theme theme = new Theme();
		// Only the action bar colour is filled; it is looked up from the colour resource matching
		// the theme.
		theme.ActionBarBgColor = ContextCompat.getColor(context, isDarkTheme() ? R.color.theme_dark_bar : R.color.theme_light_bar);
		return theme;
	}

	public static class Theme {
		/** The colour that the style gives the action bar. */
		public int ActionBarBgColor;
	}
}
