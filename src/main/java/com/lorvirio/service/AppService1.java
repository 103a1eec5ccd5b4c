/*
 * Runs a polling loop that every 50 ms finds the app in front and clears a "Lock" latch when the
 * launcher is showing. When the front app is in the locked-packages table, it launches the lock
 * screen chosen by login_type. The "Lock" string in the "pref" file becomes "True" when a lock
 * screen is launched and "False" when the launcher comes to front. A locked app therefore prompts
 * once until the home screen is next seen. The service asks to be recreated after being killed and
 * starts itself again from onDestroy.
 */
package com.lorvirio.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cytenia.utils.LockDb;
import com.cytenia.utils.Settings2;
import com.cytenia.utils.UsageState;
import com.gesture.lock.GestureLockActivity;
import com.patternlock.activity.PatternLockActivity;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import tools.kart.applock.NewActivity1;

public class AppService1 extends Service {
	ActivityManager activityManager;
	Context context;
	Handler handler = new Handler();
	Context appContext;
	// Set by onDestroy, so one service keeps one polling thread.
	volatile boolean destroyed;

	// Polls the foreground app and shows the lock screen when a locked app comes up.
	class ForegroundMonitor implements Runnable {

		@Override
		public void run() {
			while (!destroyed) {
				Intent intent = null;
				// login_type 0 picks the PIN screen, 1 the pattern screen and 3 the gesture
				// screen.
				if (Settings2.getInt(appContext,
						"login_type") == 0) {
					intent = new Intent(AppService1.this,
							NewActivity1.class);
				} else if (Settings2.getInt(appContext,
						"login_type") == 1) {
					intent = new Intent(appContext,
							PatternLockActivity.class);

				} else if (Settings2.getInt(appContext,
						"login_type") == 3) {
					intent = new Intent(appContext,
							GestureLockActivity.class);

				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager manager = (ActivityManager) appContext
						.getSystemService(Context.ACTIVITY_SERVICE);

				String currentApp;
				// From Lollipop the running-tasks list no longer shows other apps, so usage stats
				// are used instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					currentApp = getForegroundApp();
				} else {
					ComponentName task = manager.getRunningTasks(1).get(0).topActivity;
					currentApp = task.getPackageName();
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// UsageState.status records whether a front app was found. A value of 1 goes
					// with ending this loop by returning, and 0 goes with continuing it.
					if (!isNotNull(currentApp)) {
						UsageState.status = 1;
						return;
					} else {
						UsageState.status = 0;
					}
				}
				Intent intents = new Intent(Intent.ACTION_MAIN);
				intents.addCategory(Intent.CATEGORY_HOME);
				ResolveInfo homeInfo = appContext.getPackageManager()
						.resolveActivity(intents,
								PackageManager.MATCH_DEFAULT_ONLY);
				String defaultLauncher = homeInfo.activityInfo.packageName;

				// Must run before the lock check. Seeing the launcher resets the latch, so the
				// next locked app can open its lock screen again.
				onHomeScreenDetected(defaultLauncher, currentApp);
				LockDb objdb = null;
				Cursor listCursor = null;
				if (getSetting("Lock").equalsIgnoreCase("True")) {
					objdb = new LockDb(context);
					objdb.open();
					listCursor = objdb.getAll("getapppackage");
					listCursor.moveToFirst();
				} else {
					objdb = new LockDb(context);
					objdb.open();
					listCursor = objdb.getAll("getapppackage");
					listCursor.moveToFirst();
				}

				if (listCursor != null && listCursor.getCount() > 0) {
					if (listCursor.moveToFirst()) {
						do {

							// Each row of the lock table is compared with the front app's package
							// name, ignoring case.
							if (currentApp
									.equalsIgnoreCase(listCursor
											.getString(listCursor
													.getColumnIndex("packagename")))) {
								// The latch stops a second launch while the same locked app stays
								// in front across polls. valid_edapplock must also be 0 for the
								// screen to appear.
								if (getSetting("Lock").equalsIgnoreCase("False")) {
									saveSetting("Lock", "True");
									if (Settings2.getInt(AppService1.this,
											"valid_edapplock") == 0) {

										// The lock screen receives the package to unlock under the
										// key Packagename.
										intent.putExtra("Packagename",
												currentApp);

										appContext.startActivity(intent);
									}
								}

							}
						} while (listCursor.moveToNext());
						listCursor.close();
						objdb.close();
					}
				} else {
					listCursor.close();
					objdb.close();
				}

				try {

					// This pause sets the polling rate at about 20 checks per second, plus the
					// time each pass takes.
					Thread.sleep(50);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		appContext = context;

		// The loop blocks and sleeps, so it runs on its own thread rather than the main thread.
		Thread thread = new Thread(new ForegroundMonitor());
		thread.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// A new instance gets its own thread, and the flag set above ends the old thread's loop at
		// its next check.
		startService(new Intent(this, AppService1.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	private String getSetting(String key) {
		SharedPreferences prefs = appContext.getSharedPreferences("pref",
				MODE_PRIVATE);
		// An unset key reads as "0", which matches neither "True" nor "False". No lock screen can
		// fire until the launcher has been seen once and the latch is set to "False".
		return prefs.getString(key, "0");
	}

	private void saveSetting(String key, String value) {
		SharedPreferences.Editor prefs = appContext.getSharedPreferences("pref", Context.MODE_PRIVATE)
				.edit();
		prefs.putString(key, value);
		prefs.commit();
	}

	/**
	 * Returns true and sets the latch to "False" when the front app is the default launcher.
	 * Otherwise it returns false and changes nothing.
	 */
	public boolean onHomeScreenDetected(String str, String pack) {
		if (!str.equals(pack)) {
			return false;
		}
		if (!getSetting("Lock").equalsIgnoreCase("False")) {
			saveSetting("Lock", "False");
		}

		Log.e("current home page set", "true");
		return true;
	}

	/**
	 * From the apps with usage stats over the last 1,000,000 ms (about 16.7 minutes), picks the
	 * one with the latest last-used time. When two share a time, the later one in the list holds
	 * that map slot. Returns the string "NULL" when no stats come back, as happens without
	 * usage-access permission.
	 */
	private String getForegroundApp() {
		String currentApp = "NULL";
		if (Build.VERSION.SDK_INT >= 21) {
			UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
			long time = System.currentTimeMillis();
			List<UsageStats> appList = usm.queryUsageStats(
					UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
			if (appList != null && appList.size() > 0) {
				SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
				for (UsageStats usageStats : appList) {
					mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
				}
				if (mySortedMap != null && !mySortedMap.isEmpty()) {
					currentApp = mySortedMap.get(mySortedMap.lastKey())
							.getPackageName();
				}
			}
		} else {
			ActivityManager am = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningAppProcessInfo foregroundTaskInfo = am
					.getRunningAppProcesses().get(0);
			currentApp = foregroundTaskInfo.processName;
		}
		Log.e("adapter", "Current App in foreground is: " + currentApp);
		return currentApp;
	}

	public boolean isNotNull(Object object) {
		return (object != null);
	}
}
