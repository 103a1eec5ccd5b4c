package com.cytenia.utils;

import android.app.Activity;

/**
 * Holds the screen it helps; ChangeEmailActivity only constructs it.
 */
public class ActivityHelper
{

    Activity activity;

    public ActivityHelper(Activity activity)
    {
        this.activity = activity;
    }
}
