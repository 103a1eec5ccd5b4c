/*
 * Stores and reads one unlock flag in the private "AdvanceApplockPreferences" file. Each call
 * reopens the file through the held context, so the prefs and editor fields only keep the last
 * instance used.
 */
package com.lorvirio.service;

import android.content.Context;
import android.content.SharedPreferences;

public class AdvancePrefs {

    public Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    public AdvancePrefs(Context context) {
        this.context = context;
    }

    public void setUnlockFlag(boolean value) {
        prefs = context.getSharedPreferences("AdvanceApplockPreferences",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean("setunlock", value);
        // commit writes synchronously, so an isUnlocked call made right after this returns sees
        // the new value.
        editor.commit();

    }

    public boolean isUnlocked() {
        prefs = context.getSharedPreferences("AdvanceApplockPreferences",
                Context.MODE_PRIVATE);
        // Reads as false until setUnlockFlag has stored a value.
        return prefs.getBoolean("setunlock", false);

    }
}
