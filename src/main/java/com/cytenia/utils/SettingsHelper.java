package com.cytenia.utils;

import android.app.Activity;

/**
 * Tells whether the app lock is switched on in the settings.
 */
public class SettingsHelper
{

    Activity activity;

    public SettingsHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * SettingsFragment's switch stores "valid_edapplock" 1 to turn the lock off; 0 (or nothing)
     * leaves it on, as AppService1 reads it.
     */
    public boolean isEnabled()
    {
        return Settings2.getInt(this.activity, "valid_edapplock") == 0;
    }
}
