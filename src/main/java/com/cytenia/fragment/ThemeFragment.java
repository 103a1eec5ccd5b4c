package com.cytenia.fragment;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cytenia.adapter.WallpaperAdapter;
import com.cytenia.model.BannerEntry;
import com.cytenia.model.Wallpaper;
import com.cytenia.utils.Prefs;
import com.cytenia.utils.Settings2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tools.kart.applock.R;
import tools.kart.applock.SlidingTabLayout;

/**
 * Two pages under a tab row: the built-in lock backgrounds, and the stored theme list, where a tap
 * makes that theme the one the lock screens draw.
 */
public class ThemeFragment extends Fragment
{

    private static final int[] WALLPAPERS = {R.drawable.applock_0, R.drawable.applock_1, R.drawable.applock_2, R.drawable.applock_3};

    ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
    ArrayList<BannerEntry> themes = new ArrayList<BannerEntry>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_theme, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Change Theme");
        ViewPager viewPager = (ViewPager) root.findViewById(R.id.themePager);
        viewPager.setAdapter(new ThemePagerAdapter());
        SlidingTabLayout tabLayout = (SlidingTabLayout) root.findViewById(R.id.themeTabs);
        tabLayout.setViewPager(viewPager);
        return root;
    }

    private View createWallpaperPage(ViewGroup container)
    {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.page_wallpaper, container, false);
        this.wallpapers.clear();
        for (int id : WALLPAPERS)
        {
            this.wallpapers.add(new Wallpaper(getResources().getResourceEntryName(id), getResources().getDrawable(id)));
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(new WallpaperAdapter(getActivity(), this.wallpapers));
        return recyclerView;
    }

    private View createThemePage(ViewGroup container)
    {
        ListView listView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.page_theme, container, false);
        String json = Prefs.getThemes(getActivity());
        if (!json.equals(""))
        {
            this.themes = new Gson().fromJson(json, new TypeToken<ArrayList<BannerEntry>>()
            {
            }.getType());
        }
        ArrayList<String> names = new ArrayList<String>();
        for (BannerEntry entry : this.themes)
        {
            names.add(entry.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                applyTheme(themes.get(position));
            }
        });
        return listView;
    }

    /**
     * The default entry (type "0") puts this app back as "theme_type". A theme package's entry
     * copies every key image NewActivity1 reads out of that package's drawables, then becomes
     * "theme_type". The lock backgrounds stay the wallpaper tab's.
     */
    public void applyTheme(BannerEntry entry)
    {
        if (entry.getType().equals("0"))
        {
            Settings2.putString(getActivity(), "theme_type", getActivity().getPackageName());
            return;
        }
        ArrayList<String> keys = new ArrayList<String>();
        for (int i = 0; i <= 9; i++)
        {
            keys.add("image_" + i);
            keys.add("image_" + i + "_press");
        }
        keys.add("clear");
        keys.add("clear_selected");
        keys.add("open_dot");
        keys.add("feel_dot");
        try
        {
            Resources resources = getActivity().getPackageManager().getResourcesForApplication(entry.getPackageName());
            for (String key : keys)
            {
                int resID = resources.getIdentifier(key, "drawable", entry.getPackageName());
                if (resID != 0)
                {
                    Settings2.putBitmap(getActivity(), key, ((BitmapDrawable) resources.getDrawable(resID)).getBitmap());
                }
            }
            Settings2.putString(getActivity(), "theme_type", entry.getPackageName());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Toast.makeText(getActivity(), "Theme is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    private class ThemePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return position == 0 ? "Wallpaper" : "Theme";
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View page = position == 0 ? createWallpaperPage(container) : createThemePage(container);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }
}
