package com.lorvirio.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.cytenia.utils.AppListDb;
import com.cytenia.utils.LockDb;
import com.cytenia.utils.Settings2;
import com.gesture.lock.GestureLockActivity;
import com.patternlock.activity.PatternLockActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import tools.kart.applock.FirstActivity;
import tools.kart.applock.MainActivity;
import tools.kart.applock.NewActivity1;
import tools.kart.applock.NotificationDisplayClass;
import tools.kart.applock.R;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest
{
    static final String HOME = "com.example.home", BANK = "com.example.bank", GAME = "com.example.game";
    Application app;
    ComponentName home = new ComponentName(HOME, HOME + ".Launcher");
    HashMap<String, UsageStats> usage = new HashMap<>();
    long clock = System.currentTimeMillis();

    @Before
    public void setUp()
    {
        this.app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(this.home);
        shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(this.home, filter);
        for (String pkg : new String[]{HOME, BANK, GAME, this.app.getPackageName()})
        {
            this.usage.put(pkg, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                    .setFirstTimeStamp(this.clock - 1000).setLastTimeStamp(this.clock).build());
            shadowOf(this.app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, this.usage.get(pkg));
        }
    }

    // The app used last is in front.
    void front(String pkg)
    {
        this.usage.get(pkg).mLastTimeUsed = ++this.clock;
    }

    // As from Android 5.0, where the running tasks list no other app's: this app's own process
    // tells whether it is in front.
    void top(String pkg)
    {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = pkg.equals(this.app.getPackageName()) ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(this.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    void lock(String pkg)
    {
        LockDb db = new LockDb(this.app);
        db.open();
        ContentValues values = new ContentValues();
        values.put("packagename", pkg);
        db.insert("getapppackage", values);
        db.close();
    }

    // Gives the polling thread up to ms to make the condition true.
    boolean await(long ms, BooleanSupplier condition) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean() && System.currentTimeMillis() < end; )
        {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    Intent awaitStart(long ms) throws InterruptedException
    {
        return await(ms, () -> shadowOf(this.app).peekNextStartedActivity() != null) ? shadowOf(this.app).getNextStartedActivity() : null;
    }

    boolean homeSeen()
    {
        return this.app.getSharedPreferences("pref", 0).getString("Lock", "").equals("False");
    }

    // As the system does: to the receiver whose manifest filter (with its data scheme) takes it.
    void deliver(Intent intent) throws Exception
    {
        List<ResolveInfo> receivers = this.app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(this.app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(String action)
    {
        this.app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String name(Intent intent)
    {
        return intent.getComponent().getClassName();
    }

    @Test
    public void appService1LocksALockedAppOnceAfterHomeWasSeen() throws Exception
    {
        Settings2.putInt(this.app, "login_type", 1);
        lock(BANK);
        front(BANK);
        ServiceController<AppService1> service = Robolectric.buildService(AppService1.class).create();
        assertNull(awaitStart(300));
        front(HOME);
        assertTrue(await(2000, this::homeSeen));
        front(BANK);
        Intent intent = awaitStart(2000);
        assertEquals(PatternLockActivity.class.getName(), name(intent));
        assertEquals(BANK, intent.getStringExtra("Packagename"));
        // Each lock screen opens in a task of its own, not on this app's task.
        for (Class<?> screen : new Class<?>[]{NewActivity1.class, PatternLockActivity.class, GestureLockActivity.class})
        {
            assertNull(this.app.getPackageManager().getActivityInfo(new ComponentName(this.app, screen), 0).taskAffinity);
        }
        assertNull(awaitStart(300));
        front(HOME);
        assertTrue(await(2000, this::homeSeen));
        front(BANK);
        assertNotNull(awaitStart(2000));
        // Destroying the service ends its polling thread, which no longer sees home.
        service.destroy();
        Thread.sleep(200);
        this.app.getSharedPreferences("pref", 0).edit().putString("Lock", "True").commit();
        front(HOME);
        assertFalse(await(500, this::homeSeen));
    }

    @Test
    public void lollipopServiceLetsTheUnlockedAppThroughUntilAnotherAppIsInFront() throws Exception
    {
        lock(BANK);
        front(BANK);
        lollipopservice service = Robolectric.buildService(lollipopservice.class).create().startCommand(0, 1).get();
        Intent intent = awaitStart(2000);
        assertEquals(NewActivity1.class.getName(), name(intent));
        assertEquals(BANK, intent.getStringExtra("Packagename"));
        assertEquals("4", intent.getStringExtra("num"));
        front(this.app.getPackageName());
        // A right PIN on the lock screen (API 22) sets the flag and the locked app is back in front.
        new AdvancePrefs(this.app).setUnlockFlag(true);
        front(BANK);
        assertNull(awaitStart(1200));
        assertTrue(new AdvancePrefs(this.app).isUnlocked());
        front(GAME);
        assertTrue(await(3000, () -> !new AdvancePrefs(this.app).isUnlocked()));
        front(BANK);
        assertEquals(BANK, awaitStart(2000).getStringExtra("Packagename"));
        service.stopTimer();
    }

    @Test
    public void screenOffStopsAndScreenOnStartsTheLockService()
    {
        ServiceController<ScreenOnOffService> screen = Robolectric.buildService(ScreenOnOffService.class).create();
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(AppService1.class.getName(), name(shadowOf(this.app).getNextStoppedService()));
        send(Intent.ACTION_SCREEN_ON);
        assertEquals(AppService1.class.getName(), name(shadowOf(this.app).getNextStartedService()));
        Settings2.putInt(this.app, "valid_edapplock", 1);
        send(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(this.app).getNextStartedService());
        screen.destroy();
        send(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(this.app).getNextStoppedService());
    }

    @Test
    public void bootStartsTheLockService()
    {
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(AppService1.class.getName(), name(shadowOf(this.app).getNextStartedService()));
    }

    @Test
    public void aNewAppGetsItsRowTheLockOfferAndTheInstallAlert() throws Exception
    {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Tom's Game";
        shadowOf(this.app.getPackageManager()).installPackage(info);
        Settings2.putString(this.app, "pin", "1111");
        Settings2.putInt(this.app, "app_install_alert", 1);
        ShadowSettings.setCanDrawOverlays(true);
        top(HOME);
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));

        AppListDb apps = new AppListDb(this.app);
        apps.open();
        Cursor row = apps.getApp(GAME);
        assertTrue(row.moveToFirst());
        assertEquals("0", row.getString(2));
        assertEquals("Tom^s Game", row.getString(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Lock Tom's Game?", ((TextView) dialog.findViewById(R.id.tvAppNmae)).getText().toString());
        dialog.findViewById(R.id.tvlovck).performClick();
        assertFalse(dialog.isShowing());
        row = apps.getAppWithFlag(GAME, "1");
        assertTrue(row.moveToFirst());
        apps.close();
        LockDb db = new LockDb(this.app);
        db.open();
        Cursor locked = db.getAll("getapppackage");
        assertTrue(locked.moveToFirst());
        assertEquals(GAME, locked.getString(0));
        db.close();

        NotificationManager notifications = this.app.getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(12).contentIntent).getSavedIntent();
        assertEquals(FirstActivity.class.getName(), name(tap));
        assertEquals("12", tap.getStringExtra("m_type"));
    }

    @Test
    public void remindersComeWhenDueAndTheAppIsNotInFrontAndLeadThroughTheLock()
    {
        ShadowAlarmManager.setAutoSchedule(true);
        NotificationManager notifications = this.app.getSystemService(NotificationManager.class);
        top(this.app.getPackageName());
        Robolectric.buildActivity(FirstActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertEquals(0, shadowOf(notifications).size());
        top(HOME);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertNotNull(shadowOf(notifications).getNotification(88));
        Intent tap = shadowOf(shadowOf(notifications).getNotification(569).contentIntent).getSavedIntent();

        // The tap: splash, then the PIN lock, then MainActivity opens the themes.
        Settings2.putString(this.app, "pin", "1111");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, tap).setup().get();
        Intent splash = shadowOf(first).getNextStartedActivityForResult().intent;
        shadowOf(first).receiveResult(splash, -1, null);
        Intent lockIntent = shadowOf(first).getNextStartedActivityForResult().intent;
        NewActivity1 lock = Robolectric.buildActivity(NewActivity1.class, lockIntent).setup().get();
        for (int i = 0; i < 4; i++)
        {
            lock.findViewById(R.id.lout_num1).performClick();
        }
        assertTrue(lock.isFinishing());
        shadowOf(this.app).clearNextStartedActivities();
        shadowOf(first).receiveResult(lockIntent, shadowOf(lock).getResultCode(), null);
        Intent main = shadowOf(this.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), name(main));
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(NotificationDisplayClass.class.getName(), name(shadowOf(mainActivity).getNextStartedActivity()));
    }
}
