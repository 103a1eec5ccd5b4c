package com.cytenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenia.model.theme.ThemeEntry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import tools.kart.applock.R;

/**
 *  Adapter to display app theme List
 */
public class ThemeAdapter extends BaseAdapter {

    private ArrayList<ThemeEntry> themes = new ArrayList<ThemeEntry>();

    private LayoutInflater inflater;
    private Activity activity;

    public int spanCount = 15;

    @Override
    public Object getItem(int position) {
        return getThemeAt(position);
    }

    public ThemeAdapter(Activity context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final ThemeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_apptheme, null);
            holder = new ThemeViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppTheme);
            holder.name = (TextView) convertView.findViewById(R.id.tvAppName);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }

        try {
            // Glide ties the load to the activity's lifecycle. The disk strategy ALL caches both
            // the source and the resized image, so scrolling back does not refetch.
            Glide.with(activity)
                    .load(themes.get(position).image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.iv_photo_back)
                    .centerCrop().into(holder.icon);


            holder.name.setText(themes.get(position).name);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    public void setThemes(ArrayList<ThemeEntry> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public ThemeEntry getThemeAt(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay fixed if the list changes.
        return position;
    }

    public class ThemeViewHolder {
        ImageView icon;
        TextView name;
    }


}
