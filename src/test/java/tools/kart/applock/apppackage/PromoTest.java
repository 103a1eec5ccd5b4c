package tools.kart.applock.apppackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.cytenia.utils.Settings2;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import tools.kart.applock.AppIconHideActivity;
import tools.kart.applock.ChangeEmailActivity;
import tools.kart.applock.ConfirmEmailActivity;
import tools.kart.applock.MainActivity;
import tools.kart.applock.R;
import tools.kart.applock.SettingActivity;
import tools.kart.applock.apppackage.model.AppItem;
import tools.kart.applock.apppackage.startup.AppConfig;
import tools.kart.applock.apppackage.startup.Prefs;

@RunWith(RobolectricTestRunner.class)
public class PromoTest
{
    static final String EMAIL = "me@example.com";
    static final String DIAL_CODE = "*#*#12345#*#*";
    final Application app = RuntimeEnvironment.getApplication();
    StandInServer server;

    @Before
    public void setUp() throws Exception
    {
        // A fresh Glide each test: a load left running by an earlier test would hold the same link for good.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        System.setProperty("api_splash", "http://127.0.0.1:8089/splash/");
        AppConfig.splashItems.clear();
        AppConfig.exitItems.clear();
        Settings2.putString(this.app, "valid_email", EMAIL);
        this.server = new StandInServer(8089, new File("stubs/promo/promo.json"));
        this.server.start();
    }

    @After
    public void tearDown()
    {
        this.server.stop();
        System.clearProperty("api_splash");
        AppConfig.privacyLink = null;
        AppConfig.acLink = null;
    }

    /** Runs the main looper until done (async-http and Volley answer on their own threads), 5 s at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends Activity> T start(Class<T> c, Intent intent)
    {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static void click(Activity a, int id)
    {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, String> mail(String path, String code)
    {
        return Map.of("path", path, "email", EMAIL, "code", code);
    }

    @Test
    public void launchShowsPromoListFromServerWithIconsAndOneDeviceId() throws Exception
    {
        EnterActivity enter = start(EnterActivity.class, null);
        ListView list = enter.findViewById(R.id.list_promo);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Call Blocker", ((AppItem) list.getAdapter().getItem(1)).getName());
        assertEquals("http://127.0.0.1:8089/files/privacy.html", AppConfig.privacyLink);
        View row = list.getAdapter().getView(0, null, list);
        waitFor(() -> ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable() != null);
        assertNotNull(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
        shadowOf(list).performItemClick(1);
        assertEquals("market://details?id=com.example.companion.blocker", shadowOf(enter).getNextStartedActivity().getDataString());
        start(EnterActivity.class, null);
        waitFor(() -> this.server.devices.size() == 2);
        String id = Prefs.getInstance(this.app).getString(AppConfig.deviceIdKey);
        assertEquals(Arrays.asList(id, id), this.server.devices);
        click(enter, R.id.btn_start);
        assertTrue(enter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(enter).getResultCode());
    }

    @Test
    public void serverRefusingOrDownEmptiesListAndScreenOffFinishes() throws Exception
    {
        File refusing = new File("target/refusing.json");
        Files.write(refusing.toPath(), "{\"status\": false, \"privacy\": \"none\", \"ac_link\": \"\", \"apps\": []}".getBytes());
        this.server.stop();
        this.server = new StandInServer(8089, refusing);
        this.server.start();
        EnterActivity enter = null;
        for (int down = 0; down < 2; down++)
        {
            AppConfig.splashItems.add(new AppItem());
            enter = start(EnterActivity.class, null);
            ListView list = enter.findViewById(R.id.list_promo);
            waitFor(() -> list.getAdapter().getCount() == 0);
            assertEquals(0, list.getAdapter().getCount());
            this.server.stop();
        }
        assertFalse(enter.isFinishing());
        this.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enter.isFinishing());
    }

    @Test
    public void backOnMainAsksToExitNoStaysYesCloses() throws Exception
    {
        MainActivity main = start(MainActivity.class, null);
        for (int yes = 0; yes < 2; yes++)
        {
            main.onBackPressed();
            ShadowActivity.IntentForResult toExit = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(101, toExit.requestCode);
            ExitActivity exit = start(ExitActivity.class, toExit.intent);
            ListView list = exit.findViewById(R.id.list_promo);
            waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals(2, AppConfig.exitItems.size());
            click(exit, yes == 1 ? R.id.btn_yes : R.id.btn_no);
            assertTrue(exit.isFinishing());
            shadowOf(main).receiveResult(toExit.intent, shadowOf(exit).getResultCode(), null);
            assertEquals(yes == 1, main.isFinishing());
        }
    }

    @Test
    public void privacyPolicyOpensOnlyWithALink()
    {
        MainActivity main = start(MainActivity.class, null);
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 9, 0);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        AppConfig.privacyLink = "http://127.0.0.1:8089/files/privacy.html";
        drawer.performItemClick(null, 9, 0);
        PivacyPolicyActivity policy = start(PivacyPolicyActivity.class, shadowOf(main).getNextStartedActivity());
        WebView page = policy.findViewById(R.id.webview);
        assertEquals(AppConfig.privacyLink, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void hidingIconMailsDialCodeWhichThenOpensMainUntilShownAgain() throws Exception
    {
        ComponentName launcher = new ComponentName(this.app, "tools.kart.applock.FirstActivity");
        PackageManager pm = this.app.getPackageManager();
        AppIconHideActivity hide = start(AppIconHideActivity.class, null);
        click(hide, R.id.ivSwitch);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(Collections.singletonList(mail("/app_hide", DIAL_CODE)), this.server.mails);
        assertEquals("Please check your email. we sent notification to your email!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), dial().getComponent().getClassName());
        click(hide, R.id.ivSwitch);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
        assertNull(dial());
        assertEquals(1, this.server.mails.size());
    }

    @Test
    public void mailsCarryTheAddressGivenAtFirstRunThenTheOneChangedInSettings() throws Exception
    {
        ConfirmEmailActivity confirm = start(ConfirmEmailActivity.class, new Intent(this.app, ConfirmEmailActivity.class).putExtra("Pin", "1234"));
        ((EditText) confirm.findViewById(R.id.etAnswer)).setText("Rex");
        ((EditText) confirm.findViewById(R.id.etEmail)).setText("first@example.com");
        click(confirm, R.id.ivNext);
        click(start(AppIconHideActivity.class, null), R.id.ivSwitch);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> this.server.mails.size() == 1);

        ChangeEmailActivity change = start(ChangeEmailActivity.class, null);
        ((EditText) change.findViewById(R.id.etAnswer)).setText("Hill School");
        ((EditText) change.findViewById(R.id.etEmail)).setText("second@example.com");
        click(change, R.id.ivDone);
        SettingActivity settings = start(SettingActivity.class, null);
        click(settings, R.id.preventuninstall);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> this.server.mails.size() == 2);
        assertEquals("first@example.com", this.server.mails.get(0).get("email"));
        assertEquals("second@example.com", this.server.mails.get(1).get("email"));
    }

    Intent dial()
    {
        shadowOf(this.app).clearNextStartedActivities();
        this.app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, DIAL_CODE), null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(this.app).getNextStartedActivity();
    }

    @Test
    public void preventUninstallMailsOnlyAfterActivation() throws Exception
    {
        SettingActivity settings = start(SettingActivity.class, null);
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK})
        {
            click(settings, R.id.preventuninstall);
            Intent activation = shadowOf(settings).getNextStartedActivityForResult().intent;
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, activation.getAction());
            shadowOf(settings).receiveResult(activation, result, null);
        }
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        List<Map<String, String>> expected = Collections.singletonList(mail("/uninstall_prevent", ""));
        assertEquals(expected, this.server.mails);
    }
}
