package com.cytenia.utils;

import android.app.Activity;

import tools.kart.applock.apppackage.startup.AdConfig;

/**
 * Shows the interstitial that is loaded: the first one, else the second.
 */
public class ActivityAction
{
    Activity activity;

    public ActivityAction(Activity activity)
    {
        this.activity = activity;
    }

    public void perform()
    {
        if (!AdConfig.showFirstAd())
        {
            AdConfig.showSecondAd();
        }
    }
}
