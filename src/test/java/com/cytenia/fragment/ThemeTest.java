package com.cytenia.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytenia.model.theme.ThemeEntry;
import com.cytenia.utils.Settings2;
import com.cytenia.utils.ThemeHelper;
import com.lorvirio.service.AppInstallNotifyReceiver;
import com.patternlock.activity.PatternLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import tools.kart.applock.MainActivity;
import tools.kart.applock.NewActivity1;
import tools.kart.applock.NotificationDisplayClass;
import tools.kart.applock.R;
import tools.kart.applock.VaultTest;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest
{
    static final String THEME = "tools.kart.applock.theme.blue";
    static final int KEY = 0xFF1565C0, KEY_PRESS = 0xFF0D47A1;
    Context app;

    @Before
    public void setUp()
    {
        this.app = RuntimeEnvironment.getApplication();
        // As after the first run: the app's own look.
        Settings2.putString(this.app, "theme_type", this.app.getPackageName());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The device's home screen, which the app list and the install receiver look up.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "launcher";
        shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int pixel(Drawable d)
    {
        return ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
    }

    MainActivity openThemes()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 4, 4); // "Change Theme" (row 0 is the header)
        idle();
        assertEquals("Change Theme", main.getSupportActionBar().getTitle());
        return main;
    }

    static void pickWallpaper(MainActivity main, int position)
    {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rvWallpaper);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivWallpaper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Both lock screens' background colours, PIN first. */
    static int[] lockBackgrounds()
    {
        NewActivity1 pin = Robolectric.buildActivity(NewActivity1.class).setup().get();
        PatternLockActivity pattern = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        return new int[]{pixel(pin.findViewById(R.id.lout_main_passcode).getBackground()),
                pixel(pattern.findViewById(R.id.lout_pattern_lock).getBackground())};
    }

    @Test
    public void pickedWallpaperIsDrawnBehindPinAndPattern()
    {
        pickWallpaper(openThemes(), 2);
        assertEquals("applock_2", Settings2.getString(this.app, "wallpapaer_name"));
        int purple = 0xFF4A148C; // applock_2
        assertArrayEquals(new int[]{purple, purple}, lockBackgrounds());
    }

    /** The theme package's drawables as the host serves them: any name, one solid bitmap each. */
    static Resources themeResources(Context context)
    {
        Resources own = context.getResources();
        return new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration())
        {
            @Override
            public int getIdentifier(String name, String type, String pkg)
            {
                return THEME.equals(pkg) && type.equals("drawable") ? name.hashCode() | 1 : 0;
            }

            @Override
            public Drawable getDrawable(int id)
            {
                boolean press = id == ("clear_selected".hashCode() | 1) || id == ("image_1_press".hashCode() | 1);
                Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(press ? KEY_PRESS : KEY);
                return new BitmapDrawable(this, bitmap);
            }
        };
    }

    @Test
    public void themePackageGivesPinScreenItsKeysOverTheWallpaperThenDefaultAgain()
    {
        PackageInfo info = new PackageInfo();
        info.packageName = THEME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = THEME;
        info.applicationInfo.nonLocalizedLabel = "Blue Keys";
        ShadowPackageManager pm = shadowOf(this.app.getPackageManager());
        pm.installPackage(info);
        ShadowPackageManager.resources.put(THEME, themeResources(this.app));
        new AppInstallNotifyReceiver().onReceive(this.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + THEME)));

        MainActivity main = openThemes();
        pickWallpaper(main, 3);
        int orange = 0xFFBF360C; // applock_3
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.themeTabs)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).performClick(); // "Theme"
        idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.themePager)).getCurrentItem());
        ListView themes = (ListView) main.findViewById(R.id.lvTheme);
        assertEquals(2, themes.getCount()); // default + Blue Keys
        themes.performItemClick(null, 1, 1);
        assertEquals(THEME, Settings2.getString(this.app, "theme_type"));
        assertTrue(new ThemeHelper(main).isThemeEnabled());

        NewActivity1 pin = Robolectric.buildActivity(NewActivity1.class).setup().get();
        View one = pin.findViewById(R.id.lout_num1);
        assertEquals(KEY, pixel(one.getBackground().getCurrent()));
        one.getBackground().setState(new int[]{android.R.attr.state_pressed});
        assertEquals(KEY_PRESS, pixel(one.getBackground().getCurrent()));
        assertArrayEquals(new int[]{orange, orange}, lockBackgrounds());

        themes.performItemClick(null, 0, 0); // default
        assertFalse(new ThemeHelper(main).isThemeEnabled());
        pin = Robolectric.buildActivity(NewActivity1.class).setup().get();
        assertEquals(R.drawable.num1, shadowOf(pin.findViewById(R.id.lout_num1).getBackground()).getCreatedFromResId());
        assertArrayEquals(new int[]{orange, orange}, lockBackgrounds());

        // A theme whose package is gone is not applied.
        pm.deletePackage(THEME);
        themes.performItemClick(null, 1, 1);
        assertEquals("Theme is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(new ThemeHelper(main).isThemeEnabled());
    }

    @Test
    public void themePromoGridComesFromDataFileAndOpensStore() throws Exception
    {
        NotificationDisplayClass promo = Robolectric.buildActivity(NotificationDisplayClass.class).setup().get();
        GridView grid = (GridView) promo.findViewById(R.id.themegrid);
        assertEquals(3, grid.getAdapter().getCount());
        idle();
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++)
        {
            VaultTest.assertGlideLoaded((ImageView) grid.getChildAt(i).findViewById(R.id.ivAppTheme));
        }
        ThemeEntry last = (ThemeEntry) grid.getAdapter().getItem(2);
        grid.performItemClick(null, 2, 2);
        Intent store = shadowOf((Activity) promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + last.packageName, store.getDataString());
    }
}
