/*
 * Hosts the main screen: a navigation drawer whose entries swap the content fragment, open dialogs
 * or open outside pages, plus startup work that keeps the background lock services running.
 * onCreate builds the drawer and toggle, shows the app list, then after a short delay asks for
 * overlay and runtime permissions and schedules a repeating alarm that starts AppService1. onStart
 * and onResume restart services, reschedule that alarm and preload the two ads held in AdConfig,
 * while onDestroy releases the ads and the package receiver. Drawer clicks go through selectItem,
 * which may also show one of the AdConfig ads.
 */
package tools.kart.applock;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvirio.service.AppInstallNotifyReceiver;
import com.lorvirio.service.AppService1;
import com.lorvirio.service.ScreenOnOffService;
import com.lorvirio.service.lollipopservice;
import com.cytenia.model.DrawerItem;
import com.cytenia.utils.Settings2;
import com.gesture.lock.SaveGesturePatternLock;
import com.patternlock.activity.SavePatternLockActivty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tools.kart.applock.apppackage.ExitActivity;
import tools.kart.applock.apppackage.PivacyPolicyActivity;
import tools.kart.applock.apppackage.startup.AdConfig;
import tools.kart.applock.apppackage.startup.AppConfig;

public class MainActivity extends AppCompatActivity
{

    /**
     * Static so it is reachable from the static scheduler; it is reassigned each time
     * scheduleServiceAlarm runs on API 19 or later.
     */
    public static PendingIntent alarmIntent = null;

    /**
     * Mirrors the drawer state as reported by the toggle callbacks; back presses and clicks read
     * it to close the drawer first.
     */
    boolean drawerOpen = false;

    com.cytenia.adapter.MenuAdapter menuAdapter;
    public Toolbar toolbar;

    private ListView drawerList;

    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;

    Fragment currentFragment;

    /**
     * Last clicked list position. The header view takes position 0, so the first menu entry is 1.
     * onPrepareOptionsMenu reads this to decide whether to show the toolbar settings action.
     */
    int selectedPosition = 0;

    int count = 0;

    private boolean handled = false;
    com.google.gson.Gson jsonConverter = new com.google.gson.Gson();
    Boolean initialized = false;
    /**
     * Drawer entries in display order; each entry's index plus one is the position selectItem
     * receives, because the header comes first.
     */
    ArrayList<DrawerItem> menuItems = new ArrayList<>();
    /**
     * Set only by registerPackageReceiver; onDestroy unregisters it only when it is non-null.
     */
    AppInstallNotifyReceiver appInstallNotifyReceiver;

    /**
     * On API 19 and later, sets an RTC_WAKEUP repeating alarm whose PendingIntent starts
     * AppService1. Request code 0 with no flags returns the same PendingIntent for the same
     * service intent, so a later call replaces the earlier alarm instead of adding a second one.
     * Any exception is caught and ignored, so callers get no signal if scheduling fails.
     */
    public static void scheduleServiceAlarm(Context context)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= 19)
            {
                Intent intent = new Intent(context, AppService1.class);
                alarmIntent = PendingIntent.getService(context, 0, intent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(System.currentTimeMillis());
                // The start time is the current moment, so the first delivery comes right away.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), 0, alarmIntent);
            }
        } catch (Exception e)
        {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_main1);
        setupDrawer();
        setupDrawerToggle();
        // The body runs 100 ms later on this thread's looper, after onCreate has returned, so
        // permission screens open over an already built activity.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (Build.VERSION.SDK_INT >= 23)
                {
                    MainActivity.this.checkOverlayPermission();
                }
                // Records this package's name under the app_name key.
                Settings2.putString(MainActivity.this.getApplicationContext(), "app_name", MainActivity.this.getApplicationContext().getPackageName());
                if (Build.VERSION.SDK_INT >= 21)
                {
                    String model = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
                    Log.e("model no", "" + model);
                    // Lowercasing both sides makes the manufacturer match case-insensitive:
                    // "MANUFACTURER MODEL" in any capitalisation matches. The usage access
                    // settings screen opens only when hasUsageStatsPermission also returns true.
                    if (model.toLowerCase().contains("Sony".toLowerCase()) && ConfirmEmailActivity.hasUsageStatsPermission(MainActivity.this.getApplicationContext()))
                    {
                        MainActivity.this.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                    }
                }
            }
        }, 100);
        // Called again from onResume; because the PendingIntent is the same, each call replaces
        // the existing alarm.
        scheduleServiceAlarm(getApplicationContext());
    }

    /**
     * Builds the toolbar and drawer list and fills the adapter with nine fixed entries, in the
     * order that selectItem's switch expects. The header is added before setAdapter, which
     * ListView requires on older platform versions, and it moves every entry down by one position.
     * The app list is then shown.
     */
    private void setupDrawer()
    {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; when it is missing, no support action bar is
        // installed and the title is not set.
        if (this.toolbar != null)
        {
            setSupportActionBar(this.toolbar);
            this.toolbar.setTitle(getString(R.string.app_name));
        }
        this.drawerList = (ListView) findViewById(R.id.left_drawer);
        this.drawerList.addHeaderView(LayoutInflater.from(this).inflate(R.layout.view_header, null));
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        this.drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.primaryColorDark));
        this.menuAdapter = new com.cytenia.adapter.MenuAdapter(this);
        this.drawerList.setAdapter(this.menuAdapter);
        DrawerItem appLockItem = new DrawerItem();
        appLockItem.title = "AppLock";
        appLockItem.icon = R.drawable.lock;
        this.menuItems.add(appLockItem);
        DrawerItem photoVaultItem = new DrawerItem();
        photoVaultItem.title = "Photo Vault";
        photoVaultItem.icon = R.drawable.iv_photo;
        this.menuItems.add(photoVaultItem);
        DrawerItem videoVaultItem = new DrawerItem();
        videoVaultItem.title = "Video Vault";
        videoVaultItem.icon = R.drawable.iv_vedio;
        this.menuItems.add(videoVaultItem);
        DrawerItem themeItem = new DrawerItem();
        themeItem.title = "Change Theme";
        themeItem.icon = R.drawable.background;
        this.menuItems.add(themeItem);
        DrawerItem passwordItem = new DrawerItem();
        passwordItem.title = "Change Password";
        passwordItem.icon = R.drawable.password;
        this.menuItems.add(passwordItem);
        DrawerItem settingsItem = new DrawerItem();
        settingsItem.title = "Settings";
        settingsItem.icon = R.drawable.settings;
        this.menuItems.add(settingsItem);
        DrawerItem moreAppItem = new DrawerItem();
        moreAppItem.title = "More App";
        moreAppItem.icon = R.drawable.more;
        this.menuItems.add(moreAppItem);
        DrawerItem rateItem = new DrawerItem();
        rateItem.title = "Rate Us";
        rateItem.icon = R.drawable.srate;
        this.menuItems.add(rateItem);
        DrawerItem privacyItem = new DrawerItem();
        privacyItem.title = "Privacy Policy";
        privacyItem.icon = R.drawable.sprivacy;
        this.menuItems.add(privacyItem);
        // The list is handed to the adapter only after all nine entries are added.
        // invalidateOptionsMenu then rebuilds the menu so onPrepareOptionsMenu runs with the
        // current selectedPosition.
        this.menuAdapter.setItems(this.menuItems);
        invalidateOptionsMenu();
        // Both branches open the app list (position 1). A launch that carries any extras also
        // opens NotificationDisplayClass on top of it.
        if (getIntent().getExtras() != null)
        {
            selectItem(1);
            startActivity(new Intent(this, NotificationDisplayClass.class));
        } else
        {
            selectItem(1);
        }
        // Each click stores its position for the options menu, refreshes the menu and goes through
        // selectItem. A click on the header arrives as position 0, which selectItem ignores apart
        // from closing the drawer.
        this.drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j)
            {
                MainActivity.this.selectedPosition = i;
                MainActivity.this.invalidateOptionsMenu();
                MainActivity.this.selectItem(i);
                if (MainActivity.this.drawerOpen)
                {
                    MainActivity.this.drawerLayout.closeDrawers();
                }
            }
        });
    }

    /**
     * The toggle keeps drawerOpen in step with the drawer and drives the toolbar's navigation
     * icon. It must exist before onPostCreate calls syncState and before onConfigurationChanged
     * forwards to it.
     */
    private void setupDrawerToggle()
    {
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                MainActivity.this.drawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                MainActivity.this.drawerOpen = true;
            }
        };
        this.drawerLayout.setDrawerListener(this.drawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Aligns the navigation icon with the drawer state restored during onCreate.
        this.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Hides the settings action while the last click was position 6 (Settings) or 8 (Rate Us),
     * counting the header as 0. In every other case it gets the settings icon and the title
     * "Settings", which onOptionsItemSelected checks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        if (this.selectedPosition == 8)
        {
            settingsItem.setVisible(false);
        } else if (this.selectedPosition == 6)
        {
            settingsItem.setVisible(false);
        } else
        {
            settingsItem.setIcon(R.drawable.ic_settings_black_24dp);
            settingsItem.setTitle("Settings");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_settings)
        {
            // The title check ties the action to the state set in onPrepareOptionsMenu; an item
            // with any other title is consumed without opening anything.
            if (item.getTitle().equals("Settings"))
            {
                startActivity(new Intent(this, SettingActivity.class));
            }
            return true;
        } else if (this.drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With the drawer open, back only closes it. Otherwise ExitActivity opens with request code
     * 101, and onActivityResult finishes this activity when that screen returns RESULT_OK.
     */
    @Override
    public void onBackPressed()
    {
        if (this.drawerOpen)
        {
            this.drawerLayout.closeDrawers();
            return;
        }
        startActivityForResult(new Intent(this, ExitActivity.class), 101);
    }

    /**
     * Starts AppService1 on every start, and also starts lollipopservice with action START, but
     * only on API 22. The first-run block runs while the stored flag is 0. The flag is set to 1
     * before the receiver is registered, so later onStart calls skip the block as long as the
     * stored value stays 1.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        startService(new Intent(this, AppService1.class));
        if (Build.VERSION.SDK_INT == 22)
        {
            startService(new Intent(getApplicationContext(), lollipopservice.class).putExtra("action", "START"));
        }
        if (Settings2.getInt(getApplicationContext(), "is_service_firsttime") == 0)
        {
            Settings2.putInt(this, "is_service_firsttime", 1);
            registerPackageReceiver();
            Intent intent = new Intent(this, ScreenOnOffService.class);
            startService(intent);
        }
    }

    /**
     * Maps a drawer position to an action. Positions 1 to 4 and 6 replace the content fragment, 5
     * opens the change-password dialog, and 7 to 9 open outside pages or the privacy screen.
     * Position 0 only closes the drawer. Positions 2, 3 and 5 prefer the first ad and fall back to
     * the second when the first id is null or empty; 4 and 6 prefer the second. For example, with
     * firstAdId "" and secondAdId set, position 2 calls showSecondAd.
     */
    public void selectItem(int position)
    {
        if (position != 0)
        {
            // Cleared first, so positions that open a dialog or an outside screen leave the
            // displayed fragment unchanged.
            this.currentFragment = null;
            switch (position)
            {
                case 1:
                    this.currentFragment = new AppListFragment();
                    break;
                case 2:
                    this.currentFragment = new PhotoVaultFragment(this);
                    if (AdConfig.firstAdId == null || AdConfig.firstAdId.equals(""))
                    {
                        if (AdConfig.secondAdId != null && !AdConfig.secondAdId.equals(""))
                        {
                            AdConfig.showSecondAd();
                            break;
                        }
                    } else
                    {
                        AdConfig.showFirstAd();
                        break;
                    }
                    break;
                case 3:
                    this.currentFragment = new VideoVaultFragment(this);
                    if (AdConfig.firstAdId == null || AdConfig.firstAdId.equals(""))
                    {
                        if (AdConfig.secondAdId != null && !AdConfig.secondAdId.equals(""))
                        {
                            AdConfig.showSecondAd();
                            break;
                        }
                    } else
                    {
                        AdConfig.showFirstAd();
                        break;
                    }
                    break;
                case 4:
                    this.currentFragment = new com.cytenia.fragment.ThemeFragment();
                    if (AdConfig.secondAdId == null || AdConfig.secondAdId.equals(""))
                    {
                        if (AdConfig.firstAdId != null && !AdConfig.firstAdId.equals(""))
                        {
                            AdConfig.showFirstAd();
                            break;
                        }
                    } else
                    {
                        AdConfig.showSecondAd();
                        break;
                    }
                    break;
                case 5:
                    showChangePasswordDialog();
                    if (AdConfig.firstAdId != null && !AdConfig.firstAdId.equals(""))
                    {
                        AdConfig.showFirstAd();
                        break;
                    } else
                    {
                        if (AdConfig.secondAdId != null && !AdConfig.secondAdId.equals(""))
                        {
                            AdConfig.showSecondAd();
                            break;
                        }
                    }
                    break;
                case 6:
                    this.currentFragment = new SettingsFragment(this);
                    if (AdConfig.secondAdId == null || AdConfig.secondAdId.equals(""))
                    {
                        if (AdConfig.firstAdId != null && !AdConfig.firstAdId.equals(""))
                        {
                            AdConfig.showFirstAd();
                            break;
                        }
                    } else
                    {
                        AdConfig.showSecondAd();
                        break;
                    }
                    break;
                case 7:
                    // Needs both network access and a non-null AppConfig.acLink; if either is
                    // missing, only a toast appears.
                    if (AppConfig.isNetworkAvailable(this) && AppConfig.acLink != null)
                    {
                        openMoreApps();
                        break;
                    } else
                    {
                        Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        break;
                    }
                case 8:
                    openPlayStorePage();
                    break;
                case 9:
                    if (AppConfig.isNetworkAvailable(this) && AppConfig.privacyLink != null)
                    {
                        startActivity(new Intent(this, PivacyPolicyActivity.class));
                        break;
                    } else
                    {
                        Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        break;
                    }
            }
            if (this.currentFragment != null)
            {
                // commitAllowingStateLoss lets the swap go ahead even after the activity's state
                // has been saved; a swap made then may be lost if the activity is recreated.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, this.currentFragment).commitAllowingStateLoss();
            }
        }
        if (this.drawerOpen)
        {
            this.drawerLayout.closeDrawers();
        }
    }

    /**
     * Opens this app's store listing through the market: scheme. If no activity handles that URI,
     * a long toast appears instead of a crash.
     */
    public void openPlayStorePage()
    {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        try
        {
            startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Follows the same pattern with AppConfig.acLink as the URI. selectItem calls it only after
     * checking that the link is non-null.
     */
    private void openMoreApps()
    {
        Uri uri = Uri.parse(AppConfig.acLink);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        try
        {
            startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers three lock types. Each option starts its setup screen for a result (2 pattern, 1 PIN,
     * 4 gesture), dismisses the dialog and shows an ad, preferring the first ad. Of these codes,
     * onActivityResult acts only on 1: with RESULT_OK it passes RESULT_OK back to the caller and
     * finishes.
     */
    private void showChangePasswordDialog()
    {
        View dialogView = getLayoutInflater().inflate(R.layout.dialogue_changepass, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        LinearLayout patternLayout = (LinearLayout) dialogView.findViewById(R.id.lout_pattern);
        LinearLayout pinLayout = (LinearLayout) dialogView.findViewById(R.id.lout_pin);
        LinearLayout gestureLayout = (LinearLayout) dialogView.findViewById(R.id.lout_gesture);
        // Created before the listeners so each of them can dismiss this same instance.
        final AlertDialog dialog = builder.create();
        patternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MainActivity.this.startActivityForResult(new Intent(MainActivity.this.getBaseContext(), SavePatternLockActivty.class), 2);
                dialog.dismiss();
                if (AdConfig.firstAdId == null || AdConfig.firstAdId.equals(""))
                {
                    if (AdConfig.secondAdId != null && !AdConfig.secondAdId.equals(""))
                    {
                        AdConfig.showSecondAd();
                    }
                } else
                {
                    AdConfig.showFirstAd();
                }
            }
        });
        pinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this.getBaseContext(), FirstActivity.class);
                intent.putExtra("from_main", true);
                MainActivity.this.startActivityForResult(intent, 1);
                dialog.dismiss();
                if (AdConfig.firstAdId == null || AdConfig.firstAdId.equals("")) {
                    if (AdConfig.secondAdId != null && !AdConfig.secondAdId.equals("")) {
                        AdConfig.showSecondAd();
                    }
                } else {
                    AdConfig.showFirstAd();
                }
            }
        });
        gestureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivityForResult(new Intent(MainActivity.this.getBaseContext(), SaveGesturePatternLock.class), 4);
                dialog.dismiss();
                if (AdConfig.firstAdId == null || AdConfig.firstAdId.equals("")) {
                    if (AdConfig.secondAdId != null && !AdConfig.secondAdId.equals("")) {
                        AdConfig.showSecondAd();
                    }
                } else {
                    AdConfig.showFirstAd();
                }
            }
        });
        dialog.show();
    }

    /**
     * Request 1234 comes back from the overlay settings screen: once overlays are allowed, runtime
     * permissions are requested 2 s later. Request 1 (PIN setup) and 101 (ExitActivity), each with
     * RESULT_OK, both finish this activity. Only the PIN case passes RESULT_OK on to this
     * activity's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this) && Build.VERSION.SDK_INT >= 23)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.requestRuntimePermissions();
                }
            }, 2000);
        }
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            setResult(RESULT_OK);
            finish();
        }
        if (resultCode == RESULT_OK && requestCode == 101)
        {
            finish();
        }
    }

    /**
     * Listens for package broadcasts. addDataScheme("package") limits matches to intents whose
     * data is a package: URI, the form these package broadcasts carry. The registration belongs to
     * this activity and is released in onDestroy.
     */
    public void registerPackageReceiver()
    {
        appInstallNotifyReceiver = new AppInstallNotifyReceiver();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        intentFilter.addAction("android.intent.action.PACKAGE_RESTARTED");
        intentFilter.addAction("android.intent.action.PACKAGE_VERIFIED");
        intentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
        intentFilter.addAction("android.intent.action.PACKAGE_FIRST_LAUNCH");
        intentFilter.addAction("android.intent.action.DELETE");
        intentFilter.addAction("android.intent.action.VIEW");
        intentFilter.addDataScheme("package");
        registerReceiver(appInstallNotifyReceiver, intentFilter);
    }

    /**
     * Preloads each ad whose id is non-null and non-empty, so that selectItem and the password
     * dialog can show it later. It then reschedules the service alarm, replacing the existing one.
     */
    @Override
    protected void onResume()
    {
        if (AdConfig.firstAdId != null && !AdConfig.firstAdId.equals(""))
        {
            AdConfig.loadFirstAd(this);
        }
        if (AdConfig.secondAdId != null && !AdConfig.secondAdId.equals(""))
        {
            AdConfig.loadSecondAd(this);
        }
        try
        {
            scheduleServiceAlarm(getApplicationContext());
        } catch (Exception e)
        {
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Ads are released first. The null check covers instances where onStart did not register
        // the receiver.
        AdConfig.destroyAds();
        if (appInstallNotifyReceiver != null)
        {
            unregisterReceiver(appInstallNotifyReceiver);
        }
        super.onDestroy();
    }

    /**
     * On API 23 and later, if overlays are not allowed, opens this package's overlay settings page
     * with request code 1234 and leaves the runtime permission request to onActivityResult. If
     * overlays are already allowed, requests runtime permissions after 2 s. Below API 23 the
     * method does nothing.
     */
    public void checkOverlayPermission()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (!Settings.canDrawOverlays(this))
            {
                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 1234);
            } else if (Build.VERSION.SDK_INT >= 23)
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MainActivity.this.requestRuntimePermissions();
                    }
                }, 2000);
            }
        } else if (Build.VERSION.SDK_INT >= 23)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    MainActivity.this.requestRuntimePermissions();
                }
            }, 2000);
        }
    }

    /**
     * Adds every permission not yet held (camera, storage) to listRejectedPermissions and requests
     * them together with code 124. listRequestPermissions only collects labels for permissions
     * where checkPermission returned false, and both branches send the same request. Example:
     * camera not held with no rationale, storage held, gives rejected [CAMERA], labels [Camera],
     * then requestPermissions([CAMERA], 124).
     */
    private void requestRuntimePermissions()
    {
        List<String> listRequestPermissions = new ArrayList<>();
        List<String> listRejectedPermissions = new ArrayList<>();
        if (!checkPermission(listRejectedPermissions, "android.permission.CAMERA"))
        {
            listRequestPermissions.add("Camera");
        }
        if (!checkPermission(listRejectedPermissions, "android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            listRequestPermissions.add("write storage");
        }
        if (listRejectedPermissions.size() > 0)
        {
            if (listRequestPermissions.size() > 0)
            {
                final String[] permissions = listRejectedPermissions.toArray(new String[listRejectedPermissions.size()]);
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(permissions, 124);
                }
                return;
            } else if (Build.VERSION.SDK_INT >= 23)
            {
                requestPermissions(listRejectedPermissions.toArray(new String[listRejectedPermissions.size()]), 124);
            }
        }
    }

    /**
     * Returns true when the platform is below API 23 or the permission is held. Otherwise it
     * appends the permission to the rejected list and returns true when the system would show a
     * rationale, false when not.
     */
    @SuppressLint({"WrongConstant"})
    private boolean checkPermission(List<String> listRejectedPermissions, String permission)
    {
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        listRejectedPermissions.add(permission);
        if (shouldShowRequestPermissionRationale(permission))
        {
            return true;
        }
        return false;
    }
}
