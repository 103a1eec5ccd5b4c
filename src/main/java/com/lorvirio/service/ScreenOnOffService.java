package com.lorvirio.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps ScreenStateReceiver registered for screen on and off while it runs: those broadcasts
 * reach only a receiver registered at run time, never one declared in the manifest.
 */
public class ScreenOnOffService extends Service
{
    ScreenStateReceiver screenStateReceiver;

    @Override
    public void onCreate()
    {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.screenStateReceiver = new ScreenStateReceiver();
        registerReceiver(this.screenStateReceiver, filter);
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(this.screenStateReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
