package com.cytenia.utils;

import android.app.Activity;

/**
 * Holds the screen that shows ads; ConfirmEmailActivity only constructs it.
 */
public class AdHelper
{

    Activity activity;

    public AdHelper(Activity activity)
    {
        this.activity = activity;
    }
}
