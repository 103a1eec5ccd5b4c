/*
 * Reacts to package-removed, package-added and boot broadcasts to keep the app's lock table, its
 * app-list table and its saved theme list in step with what is installed. An actual removal drops
 * the package from both tables and marks a matching theme entry as not installed. If that theme
 * was active, ThemeSetupTask switches back to the built-in theme. An actual install records the
 * app, adds or re-marks a theme package, may offer a lock dialog over other apps and may post an
 * install notification. On boot it starts AppService1 and sets a repeating alarm that starts it
 * again.
 */
package com.lorvirio.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cytenia.model.BannerEntry;
import com.cytenia.utils.AppListDb;
import com.cytenia.utils.LockDb;
import com.cytenia.utils.Prefs;
import com.cytenia.utils.Settings2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tools.kart.applock.FirstActivity;
import tools.kart.applock.R;

public class AppInstallNotifyReceiver extends BroadcastReceiver {
	Context context;
	Gson gson;
	ArrayList<BannerEntry> themeList;

	public AppInstallNotifyReceiver() {
		gson = new Gson();
	}

	@SuppressWarnings("deprecation")
	public static void scheduleServiceAlarm(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= 19) {
				Intent shieldAlarmScheduler = new Intent(context,
						AppService1.class);
				PendingIntent pendingIntent = PendingIntent.getService(context, 0,
						shieldAlarmScheduler, 0);

				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 500,
						pendingIntent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * From Android 5.0 the running tasks are only this app's own, so its process importance tells
	 * whether it is in front.
	 */
	static boolean isAppInFront() {
		ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(state);
		// A process that is only visible, or is in the background, has a different importance
		// value, so it counts as not in front.
		return state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Kept in a field because the helper methods read it, and ThemeSetupTask reads it on a
		// background thread after onReceive has returned.
		this.context = context;
		// Assumes every delivered broadcast carries an action. An update comes as a removal and an
		// install that are both marked as replacing; it leaves the stores as they are.
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") && !replacing) {
			Uri data = intent.getData();
			// The data URI has the form package:<name>, so its scheme-specific part is the bare
			// package name.
			String packagename = data.getEncodedSchemeSpecificPart();
			LockDb objlockdb = new LockDb(context);
			objlockdb.open();
			// Only this package's row with flag=1 is removed from the locked-packages table that
			// AppService1 scans.
			objlockdb.delete("getapppackage", "packagename='" + packagename
					+ "'" + " and flag=1");
			objlockdb.close();
			AppListDb objdb = new AppListDb(context);
			objdb.open();
			objdb.deleteApp(packagename);
			objdb.close();
			// Theme packages are recognised by containing the theme_packagename string, not by an
			// exact match.
			if (packagename.contains(context.getResources().getString(
					R.string.theme_packagename))) {
				BannerEntry dataEntry = new BannerEntry();
				Type themeListType = new TypeToken<List<BannerEntry>>() {
				}.getType();
				String jsonThemes = Prefs.getThemes(context);
				// An empty saved string means no theme list exists yet, so there is nothing to
				// mark.
				if (!jsonThemes.equals("")) {
					themeList = (ArrayList<BannerEntry>) gson.fromJson(
							Prefs.getThemes(context), themeListType);
					dataEntry.setPackageName(packagename);
					// The probe holds only the package name, so whether it matches depends on how
					// BannerEntry defines equals.
					if (themeList.indexOf(dataEntry) != -1) {

						int index = themeList.indexOf(dataEntry);
						// The entry is rebuilt at the same index with installed set to false and
						// its other fields copied, so the list order and the theme's details stay
						// as they were.
						BannerEntry dataEntry1 = new BannerEntry();
						dataEntry1.setInstalled(false);
						dataEntry1.setImage(themeList.get(index).getImage());
						dataEntry1.setName(themeList.get(index).getName());
						dataEntry1.setPackageName(themeList.get(index).getPackageName());
						dataEntry1.setType(themeList.get(index).getType());
						themeList.remove(index);
						themeList.add(index, dataEntry1);
					}
					Prefs.saveThemes(context, gson.toJson(themeList));
				}

				String currentTheme = Settings2
						.getString(context, "theme_type");

				// Only the removal of the active theme makes the app fall back to its own theme.
				if (currentTheme.equals(packagename)) {
					new ThemeSetupTask(packagename).execute();
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !replacing) {
			String appPackageName = "";

			Uri data = intent.getData();
			String packagename = data.getEncodedSchemeSpecificPart();
			String appname = null;
			appPackageName = packagename;
			Drawable appIcon = null;
			// When the package lookup fails, appIcon and appname stay null.
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(appPackageName, 0);
				appIcon = packageManager.getApplicationIcon(applicationInfo);
				appname = (String) packageManager
						.getApplicationLabel(applicationInfo);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			Intent intents = new Intent(Intent.ACTION_MAIN);
			intents.addCategory(Intent.CATEGORY_HOME);
			// Resolves the current default home app. A newly installed package that is that
			// launcher is not added to the app list.
			ResolveInfo homeInfo = context.getPackageManager().resolveActivity(
					intents, PackageManager.MATCH_DEFAULT_ONLY);
			String defaultLauncher = homeInfo.activityInfo.packageName;
			if (!packagename.equals(defaultLauncher)) {
				AppListDb objdb = new AppListDb(context);
				objdb.open();
				// Apostrophes in the label become ^ before it is stored.
				objdb.insertApp(packagename, "0",
						appname.replaceAll("'", "^"), "1");
				objdb.close();
			}

			if (packagename.contains(context.getResources().getString(
					R.string.theme_packagename))) {
				Log.e("packagename", "true" + packagename);
				BannerEntry dataEntry = new BannerEntry();
				Type themeListType = new TypeToken<List<BannerEntry>>() {
				}.getType();
				String jsonThemes = Prefs.getThemes(context);
				// With no saved list, a new one starts with the built-in default entry ahead of
				// the new theme: this app's package, type "0", installed.
				if (jsonThemes.equals("")) {

					themeList = new ArrayList<BannerEntry>();
					BannerEntry dataEntry3 = new BannerEntry();
					dataEntry3.setPackageName(context.getPackageName());
					dataEntry3.setType("0");
					dataEntry3.setName("default");
					dataEntry3.setImage(context
							.getString(android.R.string.cancel));
					dataEntry3.setInstalled(true);
					themeList.add(dataEntry3);
					BannerEntry dataEntry1 = new BannerEntry();
					dataEntry1.setInstalled(true);
					dataEntry1.setImage("banner");
					dataEntry1.setName(appname);
					dataEntry1.setType("1");
					dataEntry1.setPackageName(packagename);

					Log.e("data added", "true");
					// The new theme is added only if its package ships a drawable named banner.
					// Otherwise only the default entry is saved.
					Bitmap bitmap = loadResourceBitmap(packagename,
							"banner");
					if (bitmap != null) {
						themeList.add(dataEntry1);
					}

					Prefs.saveThemes(context, gson.toJson(themeList));
				} else {

					themeList = (ArrayList<BannerEntry>) gson.fromJson(
							Prefs.getThemes(context), themeListType);
					dataEntry.setPackageName(packagename);
					// A reinstalled theme that is already listed keeps its place and details and
					// is marked installed again.
					if (themeList.indexOf(dataEntry) != -1) {

						int index = themeList.indexOf(dataEntry);
						BannerEntry dataEntry1 = new BannerEntry();
						dataEntry1.setInstalled(true);
						dataEntry1.setImage(themeList.get(index).getImage());
						dataEntry1.setName(themeList.get(index).getName());
						dataEntry1.setPackageName(themeList.get(index).getPackageName());
						dataEntry1.setType(themeList.get(index).getType());
						themeList.remove(index);
						themeList.add(index, dataEntry1);
					} else {
						BannerEntry dataEntry1 = new BannerEntry();
						dataEntry1.setInstalled(true);
						dataEntry1.setImage("banner");
						dataEntry1.setName(appname);
						dataEntry1.setType("1");
						dataEntry1.setPackageName(packagename);

						Log.e("data added", "true");
						Bitmap bitmap = loadResourceBitmap(packagename,
								"banner");
						if (bitmap != null) {
							themeList.add(dataEntry1);
						}
					}

					Prefs.saveThemes(context, gson.toJson(themeList));
				}
			}
			// A lock offer needs all of these: a package other than this app, a PIN set,
			// new_app_reminder equal to 0, Android 6.0 or newer, overlay permission granted, and a
			// package that is not a theme. Below Android 6.0 no dialog is shown.
			if (!packagename.equalsIgnoreCase(context.getPackageName())) {
				if (!Settings2.getString(context,
						"pin").equals("")) {
					if (Settings2.getInt(context, "new_app_reminder") == 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (Settings.canDrawOverlays(context)) {
								if (!packagename
										.contains(context.getResources()
												.getString(
														R.string.theme_packagename))) {
									showLockDialog(packagename, appname,
											appIcon);
								}

							}
						}

					}
				}

			}
			// The install notification does not depend on the lock offer. It needs
			// app_install_alert equal to 1, a package other than this app, and this app not in
			// front.
			if (Settings2.getInt(context, "app_install_alert") == 1) {
				if (!packagename.equals(context.getPackageName())) {
					// No notification is posted while this app is in front.
					if(!isAppInFront()){
						// showNotification takes the message first and the title second, so the
						// title line reads "<appname> is safe" and the body reads "Protected by
						// <app name>". With notification id 12, each install replaces the previous
						// notification.
						showNotification("Protected by " + context.getResources().getString(R.string.app_name), appname +" is safe", "hello", 12);
					}
				}
			}

		} else if (intent.getAction().equals(
				"android.intent.action.BOOT_COMPLETED")) {
			// After boot the monitor is started directly and the repeating alarm is set again,
			// because alarms are cleared on reboot.
			context.startService(new Intent(context, AppService1.class));
			scheduleServiceAlarm(context);
		}
	}

	// Shown as a system alert window because a receiver has no activity to attach to.
	private void showLockDialog(final String packagename, final String appname,
			final Drawable appIcon) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		// TYPE_SYSTEM_ALERT lets the dialog appear over whatever app is in front. It needs the
		// overlay permission that onReceive checks before calling this method.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dailogue_addmessage);

		TextView tvAppName = (TextView) dialog.findViewById(R.id.tvAppNmae);
		TextView tvLater = (TextView) dialog.findViewById(R.id.tvlater);
		TextView tvlock = (TextView) dialog.findViewById(R.id.tvlovck);
		ImageView ivappicon = (ImageView) dialog.findViewById(R.id.ivappicon);
		ivappicon.setImageDrawable(appIcon);
		tvAppName.setText("Lock " + appname + "?");
		tvLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		tvlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Locking writes the package with flag 1 into the lock table that AppService1
				// scans and sets the same flag in the app list, so both stores agree.
				ContentValues values = new ContentValues();
				values.put("packagename", packagename);
				values.put("flag", "1");
				LockDb objlockdb = new LockDb(context);
				objlockdb.open();
				objlockdb.insert("getapppackage", values);
				objlockdb.close();
				AppListDb objdb = new AppListDb(context);
				objdb.open();
				objdb.updateFlag(packagename, "1");
				objdb.close();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Builds a high-priority, auto-cancelling notification whose body is a custom RemoteViews
	 * layout with the title and message. Tapping it opens FirstActivity with m_type "12". The type
	 * argument serves as the notification id.
	 */
	public void showNotification(String message, String title, String reminder,
			int type) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, FirstActivity.class);
		notificationIntent.putExtra("m_type", "12");
		// CLEAR_TOP together with SINGLE_TOP reuses a running FirstActivity instead of stacking a
		// new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.iv_notification_icon)
					.setContentIntent(contentIntent)
					.setPriority(Notification.PRIORITY_MAX)
					.setAutoCancel(true).build();

		RemoteViews contentView = new RemoteViews(
				context.getPackageName(),
				R.layout.appinstall_custom_notification);

		contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.text, message);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			contentView.setTextColor(R.id.title, context.getResources()
					.getColor(R.color.black));
			contentView.setTextColor(R.id.text, context.getResources()
					.getColor(R.color.black));
		} else {
			contentView.setTextColor(R.id.title, context.getResources()
					.getColor(R.color.black));
			contentView.setTextColor(R.id.text, context.getResources()
					.getColor(R.color.black));
		}

		// The custom view is assigned after build and replaces the builder's default content
		// layout.
		notification.contentView = contentView;

		// Lights, sound and vibration use the system defaults.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(type, notification);
	}

	/**
	 * Looks up a drawable by name in another installed package's resources and returns its bitmap.
	 * getIdentifier returns 0 when no drawable has that name, and then null is returned. A missing
	 * package is caught and also yields null.
	 */
	public Bitmap loadResourceBitmap(String apkName, String bitmapName) {
		Bitmap bitmap = null;
		try {
			Resources res = context.getPackageManager()
					.getResourcesForApplication(apkName);
			int resID = res.getIdentifier(bitmapName, "drawable", apkName);
			Log.d("tag", "resID = " + resID);
			if (resID != 0)
				bitmap = ((BitmapDrawable) res.getDrawable(resID)).getBitmap();
			Log.d("tag", "resID = " + resID);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// Falls back to the built-in theme when the active theme package is removed.
	public class ThemeSetupTask extends AsyncTask<Void, String, Void> {
		String packageName;

		public ThemeSetupTask(String packageName) {
			this.packageName = packageName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Resets the active theme to this app's own package. It sets the wallpaper name, and
			// both the digit and pattern lock backgrounds, to the built-in applock_0 drawable,
			// decoded on the background thread.
			Settings2.putString(context, "theme_type",
					context.getPackageName());
			Settings2.putString(context, "wallpapaer_name",
					context
							.getResources()
							.getResourceEntryName(
									R.drawable.applock_0));

			Settings2.putBitmap(
					context,
					"digit_bg",
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.applock_0));
			Settings2.putBitmap(
					context,
					"pattern_bg",
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.applock_0));
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

}
