/*
 * Shows the launchable apps installed on the device as a list that the user taps to lock or unlock
 * each one, with an ad slot and an optional header row above it. When the view is built, the list
 * is filled from the app table if it already has rows; otherwise a background task scans launcher
 * activities, seeds that table with every app unlocked, and then shows the sorted result. A tap
 * toggles the lock by adding or deleting a row in the lock table and setting the matching flag in
 * the app table, then updates the adapter's row. During the scan, apps whose package contains the
 * theme package string are also recorded as banner entries, kept as JSON in preferences.
 */
package tools.kart.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cytenia.adapter.AppListAdapter;
import com.cytenia.model.AppEntry;
import com.cytenia.model.BannerEntry;
import com.cytenia.utils.AppListDb;
import com.cytenia.utils.Config;
import com.cytenia.utils.LockDb;
import com.cytenia.utils.Prefs;
import com.cytenia.utils.Settings2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import tools.kart.applock.apppackage.startup.AdConfig;
import tools.kart.applock.apppackage.startup.AppConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class AppListFragment extends Fragment
{
    ListView listView;
    AppListAdapter adapter;
    /**
     * Rebuilt by loadAppsFromDb and by the scan, and handed to the adapter; the click handler
     * reads names from it at the same index it uses with the adapter, so both must keep the same
     * order.
     */
    ArrayList<AppEntry> appList;
    ArrayList<BannerEntry> banners;
    ProgressBar progressBar;
    View rootView;
    /**
     * Serializes the banner list to and from the JSON string kept in preferences.
     */
    Gson gson = new Gson();
    private LockDb lockDb;
    AppListDb appDb;
    private LinearLayout adContainer;
    // The background scan reads it, since it may still run after the user has left the screen.
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_list_apps, container, false);
        // Captured before initList so the background scan can reach the package manager through
        // this field rather than through getActivity().
        activity = getActivity();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Applock");
        appDb = new AppListDb(getActivity());
        appList = new ArrayList<AppEntry>();
        adapter = new AppListAdapter(getActivity());
        listView = (ListView) rootView.findViewById(R.id.list_apps);
        initList();

        return rootView;
    }

    public void initList()
    {
        adContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container);
        // Ads are requested only with a network; the first ad source whose id is set wins, in
        // order primary native, secondary native, then a medium rectangle banner.
        if (AppConfig.isNetworkAvailable(getActivity()))
        {
            if (!(AdConfig.primaryNativeId.equals("")) && (AdConfig.primaryNativeId != null))
            {
                AdConfig.showPrimaryNative(getActivity(), adContainer);
            }
            else if (!(AdConfig.secondaryNativeId == null) && !(AdConfig.secondaryNativeId.equals("")))
            {
                AdConfig.showSecondaryNative(getActivity(), adContainer);
            }
            else if (!(AdConfig.bannerUnitId.equals("")) && (AdConfig.bannerUnitId != null))
            {
                AdView mAdView = new AdView(this.getActivity());
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                mAdView.setAdUnitId(AdConfig.bannerUnitId);
                AdRequest request = new AdRequest.Builder().build();
                mAdView.loadAd(request);
                if (adContainer != null)
                {
                    // Emptied first so the new banner is the container's only child.
                    adContainer.removeAllViews();
                }
                adContainer.addView(mAdView);
            }
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Applock");
        appDb = new AppListDb(getActivity());
        appList = new ArrayList<AppEntry>();
        adapter = new AppListAdapter(getActivity());
        listView = (ListView) rootView.findViewById(R.id.list_apps);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_listheader, null);
        // Reset before deciding, because the click listener reads this value to tell whether
        // position 0 is the header.
        Config.headerVisible = 0;
        // While "is_not_now" is empty the header shows only if "is_first" is also empty; otherwise
        // it shows by chance: nextInt(30)+10 ranges over 10 to 39, so it equals 25 once in 30
        // tries.
        if (Settings2.getString(getActivity(), "is_not_now").equals(""))
        {
            if (Settings2.getString(getActivity(), "is_first").equals(""))
            {
                Config.headerVisible = 1;
                listView.addHeaderView(view);
            }
        }
        else
        {
            if ((new Random().nextInt(30) + 10) == 25)
            {
                Config.headerVisible = 1;
                listView.addHeaderView(view);
            }
        }
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressLarge);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // An empty app table is taken as the first run and triggers the scan; the cursor and
        // database are closed on both branches before either loader opens its own.
        appDb.open();
        Cursor cursor = appDb.getAllApps();
        if (cursor.getCount() == 0)
        {
            cursor.close();
            appDb.close();
            new LoadAppsTask().execute();
        }
        else
        {
            cursor.close();
            appDb.close();
            loadAppsFromDb();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l)
        {
            // With a header row the list positions are shifted by one
            if (Config.headerVisible == 1)
            {
                // Position 0 is the header itself and does nothing; with the header, tapping
                // position 3 acts on app index 2.
                if (position == 0)
                {
                    return;
                }
                else
                {
                    position = position - 1;
                }
            }

            // The sound plays only when the setting is exactly 1, and each player releases itself
            // once playback completes.
            if (Settings2.getInt(getActivity(), "param_valid_sound") == 1)
            {
                final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.lock_sound);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer player)
                    {
                        mp.release();
                    }
                });
                mp.start();
            }

            // The current checked state from the adapter decides the direction of the toggle.
            if (adapter.getAppAt(position).locked)
            {
                Toast.makeText(getActivity(), appList.get(position).getName() + " Unlocked", Toast.LENGTH_SHORT).show();


                LockDb lockdb = new LockDb(getActivity());
                appDb = new AppListDb(getActivity());
                lockdb.open();
                // Removes the lock rows whose package name matches this app and whose flag is 1;
                // the package name is placed between quotes inside the where text.
                lockdb.delete("getapppackage", "packagename=" + "'"
                        + adapter.getAppAt(position).getPackageName() + "'"
                        + " and flag=" + 1);
                lockdb.close();

                appDb.open();
                // Flag "0" in the app table is what loadAppsFromDb later reads as unlocked.
                appDb.updateFlag(adapter.getAppAt(position).getPackageName(), "0");
                appDb.close();

                adapter.animationPending = true;
                adapter.setAppChecked(position, false);
            }
            else
            {
                Toast.makeText(getActivity(), " Locked :" + appList.get(position).getName(), Toast.LENGTH_SHORT).show();
                // The lock row holds the package name with flag "1"; the app table is updated only
                // after the insert returns a row id.
                ContentValues values = new ContentValues();
                values.put("packagename", adapter.getAppAt(position).getPackageName());
                values.put("flag", "1");

                lockDb = new LockDb(getActivity());
                appDb = new AppListDb(getActivity());

                lockDb.open();
                long commit = lockDb.insert("getapppackage", values);
                lockDb.close();

                appDb.open();
                if (commit != -1)
                {
                    appDb.updateFlag(adapter.getAppAt(position).getPackageName(), "1");
                }
                appDb.close();

                // A result of -1 is treated as a failed insert: the app table above and the row's
                // checked state are left unchanged.
                if (commit != -1)
                {
                    adapter.animationPending = true;
                    adapter.setAppChecked(position, true);
                }
            }


        }
    };

    public void loadAppsFromDb()
    {

        // Reads the app table, skipping the row whose package matches the saved "app_name" setting
        // (case-insensitive); column 1 is the package, 2 the lock flag, 3 the stored name.
        appList = new ArrayList<AppEntry>();
        AppListDb db = new AppListDb(getActivity());
        AppEntry entry = null;
        db.open();
        Cursor cursor = db.getAllApps();
        if (cursor.getCount() > 0)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    if (!cursor.getString(1).equalsIgnoreCase(Settings2.getString(getActivity(), "app_name")))
                    {
                        entry = new AppEntry();
                        // Apostrophes are stored as '^' in the database
                        entry.setName(cursor.getString(3).replace("^", "'"));
                        entry.setPackageName(cursor.getString(1));
                        entry.setPackageId(cursor.getString(1));
                        // Only the text "1" counts as locked; any other flag value leaves the app
                        // unlocked.
                        if (cursor.getString(2).equals("1"))
                        {
                            entry.locked = true;
                        }
                        else
                        {
                            entry.locked = false;
                        }

                        appList.add(entry);
                    }
                } while (cursor.moveToNext());
            }
            // String.compareTo is case-sensitive, so "Zoom" sorts before "camera"; when the table
            // is empty, neither sort nor setApps runs and the adapter keeps its earlier contents.
            Collections.sort(appList, new Comparator<AppEntry>()
            {

                @Override
                public int compare(AppEntry arg0, AppEntry arg1)
                {
                    return compareEntries(arg0, arg1);
                }

                public int compareEntries(AppEntry stp1, AppEntry stp2)
                {
                    return stp1.getName().compareTo(stp2.getName());
                }
            });
            adapter.setApps(appList);
        }
        // Closed whether or not any rows were read.
        cursor.close();
        db.close();
    }

    /**
     * onPreExecute shows the progress bar on the UI thread, doInBackground runs the scan on a
     * worker thread, and onPostExecute sorts and displays on the UI thread; the String result is
     * always null here.
     */
    public class LoadAppsTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected String scanInstalledApps(String... params)
        {
            AppEntry entry;
            String appName;
            String packageName;
            int checkFlag;
            // The scan writes straight into the fragment's list, which is read again only in
            // displayApps once the scan has finished.
            appList = new ArrayList<AppEntry>();
            Intent intentPkg = new Intent(Intent.ACTION_MAIN, null);
            intentPkg.addCategory(Intent.CATEGORY_LAUNCHER);

            // Every activity that answers MAIN with the LAUNCHER category is returned, so one app
            // may appear several times.
            List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(intentPkg, 0);

            for (int i = 0; i < infos.size(); i++)
            {
                appName = infos.get(i).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                packageName = infos.get(i).activityInfo.packageName;
                checkFlag = 0;

                // Skip apps whose label is already in the list
                for (int j = 0; j < appList.size(); j++)
                {
                    if (appList.get(j).getName().equalsIgnoreCase(appName))
                    {


                        checkFlag = 1;
                        break;
                    }
                }

                if (checkFlag == 0)
                {
                    Intent i1 = new Intent(Intent.ACTION_MAIN);
                    i1.addCategory(Intent.CATEGORY_HOME);
                    // The current home app is resolved again for each new label; that package, a
                    // fixed launcher package and the saved "app_name" package are left out of the
                    // list.
                    ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(i1, 0);
                    String currentHomePackage = resolveInfo.activityInfo.packageName;
                    if (!packageName.equals(currentHomePackage) && !packageName.equals("com.google.android.launcher") && !packageName.equalsIgnoreCase(Settings2.getString(activity, "app_name")))
                    {
                        appDb = new AppListDb(activity);
                        entry = new AppEntry();
                        entry.setName(appName);
                        entry.setPackageName(packageName);
                        entry.setPackageId(packageName);

                        appList.add(entry);

                        appDb.open();
                        Cursor cursor = appDb.getApp(packageName);

                        if (cursor == null)
                        {
                            cursor.close();
                        }
                        else
                        {
                            // A new row is written only when the table has none for this package,
                            // so lock flags already stored are kept across scans.
                            if (cursor.getCount() > 0)
                            {
                                cursor.close();
                            }
                            else
                            {

                                // Inserted unlocked with flag "0"; apostrophes in the label are
                                // stored as '^', which loadAppsFromDb turns back.
                                appDb.insertApp(packageName, "0", appName.replace("'", "^"), "1");

                                // Only newly inserted packages whose name contains the theme
                                // package string are passed to saveBanner.
                                if (packageName.contains(activity.getResources().getString(R.string.theme_packagename)))
                                {
                                    saveBanner(packageName, appName);
                                }
                                cursor.close();
                            }
                        }

                        // The locked state is read back from the table, so an app already locked
                        // there shows as checked after the scan.
                        Cursor cursorOne = appDb.getAppWithFlag(packageName, "1");
                        if (cursorOne == null)
                        {
                            entry.locked = false;
                        }
                        else
                        {
                            if (cursorOne.getCount() > 0)
                            {
                                entry.locked = true;
                            }
                            else
                            {
                                entry.locked = false;
                            }
                        }
                        cursorOne.close();
                        appDb.close();
                    }
                }

            }

            return null;
        }

        @Override
        protected String doInBackground(String... params)
        {
            return scanInstalledApps(params);
        }

        @Override
        protected void onPostExecute(String result)
        {
            displayApps(result);
        }

        protected void displayApps(String result)
        {
            // The base class's post-execute step runs from here, since onPostExecute delegates to
            // this method.
            super.onPostExecute(result);

            Collections.sort(appList, new Comparator<AppEntry>()
            {

                @Override
                public int compare(AppEntry arg0, AppEntry arg1)
                {
                    return compareEntries(arg0, arg1);
                }

                public int compareEntries(AppEntry stp1, AppEntry stp2)
                {
                    return stp1.getName().compareTo(stp2.getName());
                }
            });

            // The progress bar is hidden just before the sorted list is handed to the adapter.
            progressBar.setVisibility(View.GONE);
            adapter.setApps(appList);
        }

    }


    /**
     * Keeps the banner list as JSON under the themes preference and writes it back on both
     * branches.
     */
    @SuppressLint("ResourceType")
    public void saveBanner(String packageName, String appName1)
    {

        BannerEntry entry = new BannerEntry();
        Type type = new TypeToken<List<BannerEntry>>()
        {
        }.getType();

        // With nothing stored yet, the list is started with a default entry of type "0" for this
        // app, whose image is set to the text of the platform cancel string.
        if (Prefs.getThemes(activity).equals(""))
        {
            banners = new ArrayList<BannerEntry>();
            entry = new BannerEntry();
            entry.setPackageName(activity.getPackageName());
            entry.setType("0");
            entry.setName("default");
            entry.setImage(activity.getString(android.R.string.cancel));
            entry.setInstalled(true);
            banners.add(entry);

            entry = new BannerEntry();
            entry.setInstalled(true);
            entry.setImage("banner");
            entry.setName(appName1);
            entry.setType("1");
            entry.setPackageName(packageName);

            // The theme entry is added only if that package has a drawable named "banner" that can
            // be loaded.
            Bitmap bitmap = loadBannerBitmap(packageName, "banner");
            if (bitmap != null)
            {
                banners.add(entry);
            }
            Prefs.saveThemes(activity, gson.toJson(banners));
        }
        else
        {
            // The lookup probe carries only the package name, so whether indexOf finds a match
            // depends on how BannerEntry.equals compares entries.
            banners = gson.fromJson(Prefs.getThemes(activity), type);
            entry.setPackageName(packageName);
            if (banners.indexOf(entry) != -1)
            {
                int index = banners.indexOf(entry);
                BannerEntry installedEntry = new BannerEntry();
                installedEntry.setInstalled(true);
                installedEntry.setImage(banners.get(index).getImage());
                installedEntry.setName(banners.get(index).getName());
                installedEntry.setPackageName(banners.get(index).getPackageName());
                installedEntry.setType(banners.get(index).getType());
                // The entry is replaced at the same index marked installed, so its place
                // in the list is kept.
                banners.remove(index);
                banners.add(index, installedEntry);
            }
            else
            {
                entry = new BannerEntry();
                entry.setInstalled(true);
                entry.setImage("banner");
                entry.setName(appName1);
                entry.setType("1");
                entry.setPackageName(packageName);

                // A theme not yet stored is appended with type "1" only when its "banner" drawable
                // loads; otherwise it is not added to the list at all.
                Bitmap bitmap = loadBannerBitmap(packageName, "banner");
                if (bitmap != null)
                {
                    banners.add(entry);
                }

            }

            Prefs.saveThemes(activity, gson.toJson(banners));
        }

    }

    /**
     * Reads a drawable by name from another installed package's resources; returns null when the
     * package is not found or when getIdentifier gives 0 because no such drawable exists.
     */
    public Bitmap loadBannerBitmap(String packageName, String name)
    {

        try
        {
            Resources resources = activity.getPackageManager().getResourcesForApplication(packageName);
            int resID = resources.getIdentifier(name, "drawable", packageName);
            if (resID == 0)
                return null;
            else
            {
                Log.d("tag", "resID = " + resID);
                // The drawable is used as a BitmapDrawable to obtain its bitmap.
                Bitmap bitmap = ((BitmapDrawable) resources.getDrawable(resID)).getBitmap();
                Log.d("tag", "resID = " + resID);
                return bitmap;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();

    }




    /**
     * Hides the progress bar only if it exists and is still showing, as it is while a scan is
     * running.
     */
    private void hideProgress()
    {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        // Called before the base class so a bar left visible by an unfinished scan is hidden when
        // the fragment is destroyed.
        hideProgress();
        super.onDestroy();
    }
}
