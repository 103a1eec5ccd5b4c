package com.cytenia.utils;

import android.content.Context;

/**
 * The stored JSON list of themes ("" when unset); load/save and getThemes/saveThemes are one value.
 */
public class Prefs
{
    public static String load(Context context)
    {
        return Settings2.getString(context, "theme_list");
    }

    public static void save(Context context, String json)
    {
        Settings2.putString(context, "theme_list", json);
    }

    public static String getThemes(Context context)
    {
        return load(context);
    }

    public static void saveThemes(Context context, String json)
    {
        save(context, json);
    }
}
