package com.cytenia.model;

import android.graphics.drawable.Drawable;

/**
 * A lock screen background offered in the theme screen.
 */
public class Wallpaper
{
    public String name;
    private Drawable drawable;

    public Wallpaper(String name, Drawable drawable)
    {
        this.name = name;
        this.drawable = drawable;
    }

    public Drawable getDrawable()
    {
        return this.drawable;
    }
}
