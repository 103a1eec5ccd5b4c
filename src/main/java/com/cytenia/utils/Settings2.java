package com.cytenia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * One private preferences store for every setting.
 * Strings read "" and numbers 0 when unset. Bitmaps are kept as Base64 PNG strings.
 */
public class Settings2
{
    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value)
    {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key)
    {
        return prefs(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value)
    {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key)
    {
        return prefs(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key)
    {
        return prefs(context).getLong(key, 0);
    }

    public static void putBitmap(Context context, String key, Bitmap bitmap)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        putString(context, key, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
    }

    public static BitmapDrawable getDrawable(Context context, String key)
    {
        String value = getString(context, key);
        if (value.equals(""))
        {
            return null;
        }
        byte[] bytes = Base64.decode(value, Base64.DEFAULT);
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
