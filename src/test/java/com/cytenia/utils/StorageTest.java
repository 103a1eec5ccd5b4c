package com.cytenia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.cytenia.model.AppEntry;
import com.cytenia.model.BannerEntry;
import com.google.gson.Gson;
import com.lorvirio.service.AppInstallNotifyReceiver;
import com.lorvirio.service.AppService1;
import com.lorvirio.service.ScreenStateReceiver;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import tools.kart.applock.MainActivity;
import tools.kart.applock.R;
import tools.kart.applock.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class StorageTest
{
    static final String PKG = "com.example.notes";
    Application app;
    String theme;

    @Before
    public void setUp()
    {
        this.app = RuntimeEnvironment.getApplication();
        this.theme = this.app.getString(R.string.theme_packagename) + ".blue";
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        install(PKG, "Bob's Notes");
        install(this.theme, "Blue");
    }

    void install(String pkg, String label)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(this.app.getPackageManager()).installPackage(info);
    }

    void broadcast(String action, String pkg)
    {
        new AppInstallNotifyReceiver().onReceive(this.app, new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    int count(Cursor cursor)
    {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    int lockRows()
    {
        LockDb db = new LockDb(this.app);
        db.open();
        int n = count(db.getAll("getapppackage"));
        db.close();
        return n;
    }

    int appRows(String pkg, String flag)
    {
        AppListDb db = new AppListDb(this.app);
        db.open();
        int n = count(flag == null ? db.getApp(pkg) : db.getAppWithFlag(pkg, flag));
        db.close();
        return n;
    }

    ListView appList()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.list_apps);
    }

    @Test
    public void lockToggleWritesBothDatabasesAndReadsBack()
    {
        broadcast(Intent.ACTION_PACKAGE_ADDED, PKG);
        ListView list = appList();
        int row = list.getHeaderViewsCount();
        assertFalse(((AppEntry) list.getItemAtPosition(row)).locked);
        list.performItemClick(null, row, 0);
        assertEquals(1, lockRows());
        assertEquals(1, appRows(PKG, "1"));

        list = appList();
        AppEntry entry = (AppEntry) list.getItemAtPosition(row);
        assertEquals("Bob's Notes", entry.getName());
        assertTrue(entry.locked);
        list.performItemClick(null, row, 0);
        assertEquals(0, lockRows());
        assertEquals(1, appRows(PKG, "0"));
    }

    @Test
    public void packageRemovedAndAddedKeepStoresInStep()
    {
        BannerEntry base = new BannerEntry();
        base.setPackageName(this.app.getPackageName());
        base.setInstalled(true);
        BannerEntry blue = new BannerEntry();
        blue.setPackageName(this.theme);
        blue.setName("Blue");
        blue.setInstalled(true);
        Prefs.saveThemes(this.app, new Gson().toJson(Arrays.asList(base, blue)));
        Settings2.putString(this.app, "pin", "1234");
        ShadowSettings.setCanDrawOverlays(true);

        broadcast(Intent.ACTION_PACKAGE_ADDED, PKG);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvlovck).performClick();
        assertEquals(1, lockRows());
        assertEquals(1, appRows(PKG, "1"));
        // An update is a removal and an install that both replace; the app stays locked, in one row.
        for (String action : new String[]{Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED})
        {
            new AppInstallNotifyReceiver().onReceive(this.app, new Intent(action, Uri.parse("package:" + PKG)).putExtra(Intent.EXTRA_REPLACING, true));
        }
        assertEquals(1, lockRows());
        assertEquals(1, appRows(PKG, null));
        assertEquals(1, appRows(PKG, "1"));
        broadcast(Intent.ACTION_PACKAGE_REMOVED, PKG);
        assertEquals(0, lockRows());
        assertEquals(0, appRows(PKG, null));

        broadcast(Intent.ACTION_PACKAGE_REMOVED, this.theme);
        BannerEntry[] themes = new Gson().fromJson(Prefs.getThemes(this.app), BannerEntry[].class);
        assertEquals(this.theme, themes[1].getPackageName());
        assertTrue(Prefs.getThemes(this.app).contains("\"installed\":false"));
        broadcast(Intent.ACTION_PACKAGE_ADDED, this.theme);
        themes = new Gson().fromJson(Prefs.getThemes(this.app), BannerEntry[].class);
        assertEquals(2, themes.length);
        assertEquals("Blue", themes[1].getName());
        assertFalse(Prefs.getThemes(this.app).contains("\"installed\":false"));
        assertEquals(1, appRows(this.theme, "0"));
    }

    @Test
    public void settingsToggleStopsScreenOnRestart()
    {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.lout_edapplock).performClick();
        shadowOf(this.app).clearStartedServices();
        new ScreenStateReceiver().onReceive(this.app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(this.app).getNextStartedService());

        activity.findViewById(R.id.lout_edapplock).performClick();
        new ScreenStateReceiver().onReceive(this.app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(AppService1.class.getName(), shadowOf(this.app).getNextStartedService().getComponent().getClassName());
    }
}
