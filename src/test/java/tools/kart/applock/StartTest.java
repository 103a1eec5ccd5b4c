package tools.kart.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.cytenia.fragment.ThemeFragment;
import com.cytenia.utils.AppListDb;
import com.cytenia.utils.LockDb;
import com.cytenia.utils.Settings2;
import com.gesture.lock.GestureLockActivity;
import com.patternlock.activity.PatternLockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tools.kart.applock.apppackage.EnterActivity;
import tools.kart.applock.apppackage.PivacyPolicyActivity;
import tools.kart.applock.apppackage.startup.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Before
    public void homeApp()
    {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    @After
    public void clearLinks()
    {
        AppConfig.acLink = null;
        AppConfig.privacyLink = null;
    }

    static Context app()
    {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T start(Class<T> c, Intent intent)
    {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    static <T extends Activity> T start(Class<T> c)
    {
        return start(c, new Intent(app(), c));
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a, Class<?> expected)
    {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void ok(Activity a, Intent sent)
    {
        shadowOf(a).receiveResult(sent, Activity.RESULT_OK, null);
    }

    static String link(Activity a)
    {
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    static void click(Activity a, int id)
    {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text)
    {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void enterPin(FirstActivity a, String pin, String confirm)
    {
        type(a, R.id.etPin, pin);
        type(a, R.id.etConfirmPin, confirm);
        click(a, R.id.btnDone);
    }

    static void press(NewActivity1 a, String pin)
    {
        for (char c : pin.toCharArray())
        {
            click(a, a.getResources().getIdentifier("lout_num" + c, "id", a.getPackageName()));
        }
    }

    static void storePin(String pin)
    {
        Settings2.putString(app(), "pin", pin);
        Settings2.putString(app(), "theme_type", app().getPackageName());
    }

    static Fragment shown(FragmentActivity a)
    {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void drawer(MainActivity a, int position)
    {
        ((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void firstRunSetsThemeRefusesBadPinsAndReachesMain()
    {
        FirstActivity first = start(FirstActivity.class);
        assertEquals(first.getPackageName(), Settings2.getString(first, "theme_type"));
        assertNotNull(Settings2.getDrawable(first, "digit_bg"));
        String[][] refused = {{"", "", "Please Enter PIN"}, {"12", "12", "PIN must have 4 digits"},
                {"1234", "4321", "Confirm PIN Not Matched"}};
        for (String[] r : refused)
        {
            enterPin(first, r[0], r[1]);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(first).getNextStartedActivity());
        }
        enterPin(first, "1234", "1234");
        Intent toConfirm = next(first, ConfirmEmailActivity.class);
        ConfirmEmailActivity confirm = start(ConfirmEmailActivity.class, toConfirm);
        type(confirm, R.id.etAnswer, "Rex");
        click(confirm, R.id.ivNext);
        assertEquals("1234", Settings2.getString(first, "pin"));
        assertEquals("Rex", Settings2.getString(first, "security_answer"));
        MainActivity main = start(MainActivity.class, next(confirm, MainActivity.class));
        assertTrue(shown(main) instanceof AppListFragment);
        ok(first, toConfirm);
        assertTrue(first.isFinishing());
    }

    @Test
    public void notificationLaunchPassesSplashAndPinLockToMain()
    {
        storePin("1234");
        Intent tap = new Intent(app(), FirstActivity.class).putExtra("m_type", "12");
        FirstActivity first = start(FirstActivity.class, tap);
        Intent toEnter = next(first, EnterActivity.class);
        click(start(EnterActivity.class, toEnter), R.id.btn_start);
        ok(first, toEnter);
        Intent toLock = next(first, NewActivity1.class);
        assertNull(toLock.getExtras());
        NewActivity1 lock = start(NewActivity1.class, toLock);
        press(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        ok(first, toLock);
        Intent toMain = next(first, MainActivity.class);
        assertEquals("12", toMain.getStringExtra("m_type"));
        assertTrue(first.isFinishing());
        next(start(MainActivity.class, toMain), NotificationDisplayClass.class);
    }

    @Test
    public void lockScreenFollowsLoginType()
    {
        storePin("1234");
        Class<?>[] screens = {null, PatternLockActivity.class, null, GestureLockActivity.class};
        for (int type : new int[]{1, 3})
        {
            Settings2.putInt(app(), "login_type", type);
            FirstActivity first = start(FirstActivity.class);
            ok(first, next(first, EnterActivity.class));
            next(first, screens[type]);
        }
    }

    @Test
    public void wrongPinShakesEmptiesEntryAndStoresIntruderPicture()
    {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        storePin("1234");
        NewActivity1 lock = start(NewActivity1.class);
        // The clear key drops the last digit and writes no entered digit to the log.
        press(lock, "78");
        click(lock, R.id.lout_clear);
        assertEquals("7", lock.enteredPin);
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
        {
            assertFalse(item.msg, item.msg.contains("78"));
        }
        press(lock, "999");
        assertFalse(lock.isFinishing());
        assertNotNull(lock.findViewById(R.id.shakelayout).getAnimation());
        assertEquals("", lock.enteredPin);
        String[] pictures = lock.getFilesDir().list((dir, name) -> name.startsWith(lock.getPackageName() + "_") && name.endsWith(".jpg"));
        assertEquals(1, pictures.length);
    }

    @Test
    public void forgotPasswordWrongThenRightAnswer()
    {
        storePin("1234");
        Settings2.putString(app(), "security_answer", "Rex");
        NewActivity1 lock = start(NewActivity1.class);
        for (String answer : new String[]{"rex", "Rex"})
        {
            click(lock, R.id.ivpopup);
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_keyword));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editAnswer)).setText(answer);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("Answer miss matched...", ShadowToast.getTextOfLatestToast());
        assertTrue(next(lock, FirstActivity.class).getBooleanExtra("from_main", false));
        assertNull(shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void drawerItemsAndOptionsItemOpenTheirScreens()
    {
        AppConfig.acLink = "http://127.0.0.1/more";
        AppConfig.privacyLink = "http://127.0.0.1/privacy";
        MainActivity main = start(MainActivity.class);
        Class<?>[] fragments = {null, AppListFragment.class, PhotoVaultFragment.class, VideoVaultFragment.class,
                ThemeFragment.class, null, SettingsFragment.class};
        for (int i = 1; i < fragments.length; i++)
        {
            drawer(main, i);
            if (fragments[i] != null)
            {
                assertEquals(fragments[i], shown(main).getClass());
            }
        }
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lout_pin));
        drawer(main, 7);
        assertEquals(AppConfig.acLink, link(main));
        drawer(main, 8);
        assertEquals("market://details?id=" + main.getPackageName(), link(main));
        drawer(main, 9);
        next(main, PivacyPolicyActivity.class);
        main.onOptionsItemSelected(main.toolbar.getMenu().findItem(R.id.action_settings));
        SettingActivity settings = start(SettingActivity.class, next(main, SettingActivity.class));
        assertTrue(shown(settings) instanceof SettingsFragment);
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
    }

    @Test
    public void turningKeepsMainWithPhotoVaultAndSettingsWithTheirFragments()
    {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        drawer(main.get(), 2);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        RuntimeEnvironment.setQualifiers("+land");
        for (ActivityController<? extends FragmentActivity> controller : Arrays.asList(main, settings))
        {
            FragmentActivity before = controller.get();
            Fragment fragment = shown(before);
            controller.configurationChange();
            assertSame(before, controller.get());
            assertSame(fragment, shown(controller.get()));
            assertEquals(Configuration.ORIENTATION_LANDSCAPE, before.getResources().getConfiguration().orientation);
        }
        assertTrue(shown(main.get()) instanceof PhotoVaultFragment);
        // A restore makes the shown fragments again, with no arguments.
        main.recreate();
        settings.recreate();
        click(settings.get(), R.id.lout_sound);
        assertEquals(1, Settings2.getInt(app(), "param_valid_sound"));
    }

    @Test
    public void appListRowTogglesLockInBothStores()
    {
        Context c = app();
        AppListDb db = new AppListDb(c);
        db.open();
        db.insertApp("com.example.notes", "0", "Notes", "1");
        db.close();
        // With the lock sound on, each tap plays it once and lets its player go.
        Settings2.putInt(c, "param_valid_sound", 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + c.getPackageName() + "/" + R.raw.lock_sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ListView list = (ListView) start(MainActivity.class).findViewById(R.id.list_apps);
        LockDb locks = new LockDb(c);
        for (String flag : new String[]{"1", "0"})
        {
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
            db.open();
            Cursor row = db.getApp("com.example.notes");
            row.moveToFirst();
            assertEquals(flag, row.getString(2));
            row.close();
            db.close();
            locks.open();
            row = locks.getAll("getapppackage");
            assertEquals(flag.equals("1") ? 1 : 0, row.getCount());
            row.close();
            locks.close();
        }
        // Opened again without the header, the first row is the first app.
        Settings2.putString(c, "is_first", "1");
        list = (ListView) start(MainActivity.class).findViewById(R.id.list_apps);
        assertEquals(0, list.getHeaderViewsCount());
        list.performItemClick(null, 0, 0);
        db.open();
        assertEquals(1, db.getAppWithFlag("com.example.notes", "1").getCount());
        db.close();
    }

    @Test
    public void appScanStoresTheAppsAfterTheListIsLeft()
    {
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), notes);
        MainActivity main = start(MainActivity.class);
        drawer(main, 2);
        scans.get(0).run();
        AppListDb db = new AppListDb(app());
        db.open();
        assertEquals(1, db.getApp("com.example.notes").getCount());
        db.close();
    }

    @Test
    public void changePasswordDialogPinRouteStoresNewPin()
    {
        storePin("1234");
        MainActivity main = start(MainActivity.class);
        drawer(main, 5);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lout_pin).performClick();
        Intent toFirst = next(main, FirstActivity.class);
        FirstActivity first = start(FirstActivity.class, toFirst);
        enterPin(first, "5678", "5678");
        Intent toDone = next(first, ChangePasswordDoneActivity.class);
        assertEquals("0", toDone.getStringExtra("type"));
        ChangePasswordDoneActivity done = start(ChangePasswordDoneActivity.class, toDone);
        click(done, R.id.ivDone);
        assertEquals("5678", Settings2.getString(first, "pin"));
        ok(first, toDone);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());
    }

    @Test
    public void settingsTogglesWriteWhatTheirReadersRead()
    {
        SettingActivity settings = start(SettingActivity.class);
        int[] rows = {R.id.lout_edapplock, R.id.lout_sound, R.id.lout_AppRminder, R.id.lout_installalert, R.id.lout_cleanup};
        String[] keys = {"valid_edapplock", "param_valid_sound", "new_app_reminder", "app_install_alert", "cleanup_reminder"};
        for (int i = 0; i < rows.length; i++)
        {
            click(settings, rows[i]);
            assertEquals(keys[i], 1, Settings2.getInt(settings, keys[i]));
            click(settings, rows[i]);
            assertEquals(keys[i], 0, Settings2.getInt(settings, keys[i]));
        }
        click(settings, R.id.preventuninstall);
        ShadowActivity.IntentForResult admin = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.intent.getAction());
        assertEquals(17, admin.requestCode & 0xffff);
        assertEquals(new ComponentName(settings, AdminReceiver.class), admin.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        AppConfig.acLink = "http://127.0.0.1/more";
        click(settings, R.id.lout_more);
        assertEquals(AppConfig.acLink, link(settings));
    }

    @Test
    public void reopenedSettingsFlipStoredLockAndSoundOnFirstTap()
    {
        int[] rows = {R.id.lout_edapplock, R.id.lout_sound};
        String[] keys = {"valid_edapplock", "param_valid_sound"};
        for (String key : keys)
        {
            Settings2.putInt(app(), key, 1);
        }
        for (int expected : new int[]{0, 1})
        {
            SettingActivity settings = start(SettingActivity.class);
            for (int i = 0; i < rows.length; i++)
            {
                click(settings, rows[i]);
                assertEquals(keys[i], expected, Settings2.getInt(settings, keys[i]));
            }
        }
    }

    @Test
    public void securityQuestionChanged()
    {
        String[] questions = app().getResources().getStringArray(R.array.array_question);
        Settings2.putString(app(), "security_question", questions[1]);
        ChangeEmailActivity change = start(ChangeEmailActivity.class);
        Spinner spinner = (Spinner) change.findViewById(R.id.spinner_question);
        assertEquals(1, spinner.getSelectedItemPosition());
        spinner.setSelection(2);
        type(change, R.id.etAnswer, "Hill School");
        click(change, R.id.ivDone);
        assertEquals(questions[2], Settings2.getString(change, "security_question"));
        assertEquals("Hill School", Settings2.getString(change, "security_answer"));
        assertTrue(change.isFinishing());
    }
}
