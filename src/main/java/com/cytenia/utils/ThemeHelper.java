package com.cytenia.utils;

import android.app.Activity;

/**
 * Tells whether a theme package, rather than this app's own look, is the active theme.
 */
public class ThemeHelper
{

    Activity activity;

    public ThemeHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * "theme_type" holds the package of the active theme; this app's own package (or nothing on a
     * first run) means the built-in theme.
     */
    public boolean isThemeEnabled()
    {
        String themeType = Settings2.getString(this.activity, "theme_type");
        return !themeType.equals("") && !themeType.equals(this.activity.getPackageName());
    }
}
