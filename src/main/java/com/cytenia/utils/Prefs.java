package com.cytenia.utils;

import android.content.Context;

/**
 * The stored JSON list of themes ("" when unset).
 */
public class Prefs
{
    public static String getThemes(Context context)
    {
        return Settings2.getString(context, "theme_list");
    }

    public static void saveThemes(Context context, String json)
    {
        Settings2.putString(context, "theme_list", json);
    }
}
