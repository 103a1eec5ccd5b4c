package com.lorvirio.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.cytenia.utils.LockDb;
import com.cytenia.utils.Settings2;
import com.gesture.lock.GestureLockActivity;
import com.patternlock.activity.PatternLockActivity;

import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import tools.kart.applock.NewActivity1;

/**
 * Background service that polls the foreground package every 500 ms and starts a lock screen when
 * that package is in the locked set. While the unlock flag in prefs is set, no lock screen is
 * shown until the user leaves the unlocked app.
 */
public class lollipopservice extends Service {
    /**
     * Static, so it outlives each timer run. It holds the package whose lock screen was last
     * started and is compared with the foreground package to decide when to clear the unlock flag.
     */
    public static String lastUnlockedPackage;
    HashMap<String, Boolean> lockedPackages;
    Context context;
    Timer timer;
    AdvancePrefs prefs;

    @Override
    public void onCreate() {

        super.onCreate();
        context = this;

        prefs = new AdvancePrefs(getApplicationContext());

        // The locked set is read only here, so later database changes are seen only after the
        // service is created again.
        lockedPackages = loadLockedApps();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart delivers a null intent. The null intent or a missing extra both fall
        // back to START below.
        String action = null;

        try {
            action = intent.getStringExtra("action");

        } catch (Exception e) {

        }

        if (action == null) {
            action = "START";
        }

        if (action.equalsIgnoreCase("START")) {
            System.out.println("=======Timertask==" + timer);
            // Repeated START commands reuse the running timer instead of stacking a second one.
            if (timer == null) {
                timer = new Timer();

                // First check after 500 ms, then every 500 ms, on the Timer's own thread rather
                // than the main thread.
                timer.scheduleAtFixedRate(new LockCheckTask(), 500, 500);

            }
        } else {
            // Any action other than START (ignoring case) stops polling and the service.
            stopTimer();
        }

        Log.e("==>", "START_STICKY");
        return Service.START_STICKY;
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled to let a later START
     * build a new one.
     */
    public void stopTimer() {

        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;

                stopService(new Intent(getApplicationContext(), lollipopservice.class));
            }

        } catch (Exception e) {

        }

    }


    public class LockCheckTask extends TimerTask {

        @Override
        public void run() {

            checkForegroundApp();
        }
    }


    public void checkForegroundApp() {

        try {

            // The flag is cleared only when the foreground is neither the unlocked app nor this
            // app. Without the second test, this app's own lock activity would relock straight
            // away.
            if (prefs.isUnlocked()) {

                String foregroundApp1 = getForegroundPackage();

                System.out.println("=====Unlockk**************=========" + lastUnlockedPackage + "====" + foregroundApp1);
                // No package has been recorded as unlocked, so the flag is dropped at once.
                if (lastUnlockedPackage == null) {
                    prefs.setUnlockFlag(false);
                    return;
                }
                if (!lastUnlockedPackage.equalsIgnoreCase(foregroundApp1)) {
                    if (!foregroundApp1.equalsIgnoreCase(getPackageName())) {
                        prefs.setUnlockFlag(false);
                        System.out.println("=====Unlockk=========");
                    }

                }

                return;
            }

            String foregroundApp = getForegroundPackage();
            System.out.println("======>>>><<<<<====" + foregroundApp);
            if (foregroundApp != null && lockedPackages.size() > 0) {
                if (lockedPackages.containsKey(foregroundApp)) {
                    Intent intent = getLockIntent();

                    if (intent != null) {

                        intent.putExtra("Packagename", foregroundApp);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    // Recorded so the unlocked branch above knows which app the user unlocked.
                    lastUnlockedPackage = foregroundApp;
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Below API 21 the top running task is used, and from 21 on usage stats are used. When nothing
     * is found the literal string "NULL" comes back.
     */
    private String getForegroundPackage() {

        String pkg = "NULL";
        if (Build.VERSION.SDK_INT < 21) {

            ActivityManager am = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

            pkg = taskInfo.get(0).topActivity.getPackageName();

        } else {

            pkg = getForegroundApp();
        }

        return pkg;
    }

    @SuppressWarnings("ResourceType")
    private String getForegroundApp() {

        UsageStatsManager usm = (UsageStatsManager) getApplicationContext()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // The window is the last 1,000,000 ms, about 16.7 minutes. The entry with the latest
        // last-used time wins. Entries with equal times overwrite each other, so the later one in
        // the list is kept.
        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
        if (appList != null && appList.size() > 0) {
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStats : appList) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (mySortedMap != null && !mySortedMap.isEmpty()) {
                return mySortedMap.get(mySortedMap.lastKey()).getPackageName();
            } else {
                return "NULL";
            }
        } else {
            return "NULL";
        }

    }

    /**
     * login_type 0 gives NewActivity1 with "num" = "4", 1 gives the pattern lock and 3 the gesture
     * lock. Any other value returns null, and the caller then starts nothing.
     */
    public Intent getLockIntent() {

        if (Settings2.getInt(getApplicationContext(), "login_type") == 0) {
            Intent i = new Intent(getApplicationContext(), NewActivity1.class);

            Bundle b = new Bundle();
            b.putString("num", "4");
            i.putExtras(b);

            return i;
        } else if (Settings2.getInt(getApplicationContext(), "login_type") == 1) {
            return new Intent(getApplicationContext(), PatternLockActivity.class);
        } else if (Settings2.getInt(getApplicationContext(), "login_type") == 3) {
            return new Intent(getApplicationContext(), GestureLockActivity.class);
        }
        return null;

    }

    /**
     * Each row's packagename becomes a key mapped to true; only key presence is read. If the query
     * throws, the rows read so far are kept, and none on an early failure.
     */
    public HashMap<String, Boolean> loadLockedApps() {

        HashMap<String, Boolean> lockedApps = new HashMap<String, Boolean>();

        LockDb mdb = new LockDb(getApplicationContext());
        mdb.open();

        try {

            Cursor cursor = mdb.getAll("getapppackage");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {


                    lockedApps.put(cursor.getString(cursor.getColumnIndex("packagename")), true);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        return lockedApps;

    }

}
