package com.cytenia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenia.model.DrawerItem;

import java.util.ArrayList;

import tools.kart.applock.R;

/**
 *  Adapter class for general menu option
 */
public class MenuAdapter extends BaseAdapter {

    ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
    int selectedIndex = 0;
    LayoutInflater inflater;
    Activity activity;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MenuAdapter(Activity activity) {

        inflater = (LayoutInflater) activity

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.activity = activity;

    }

    @Override
    public int getCount() {

        return items.size();

    }

    public DrawerItem getItemAt(int position) {

        return items.get(position);

    }

    /**
     * The id is the position, so ids do not stay fixed across setItems calls.
     */
    @Override
    public long getItemId(int position) {

        return position;

    }

    /**
     * The adapter keeps its own list object and copies the given entries into it. A null argument
     * throws inside the try, which leaves the list empty, and the redraw still happens.
     */
    public void setItems(ArrayList<DrawerItem> appList) {
        try {
            items.clear();
            items.addAll(appList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View row, ViewGroup parent) {

        final MenuViewHolder holder;

        // A holder is made once per inflated row and kept in its tag, so recycled rows skip the
        // findViewById calls.
        if (row == null) {
            holder = new MenuViewHolder();
            // Inflating with a null parent drops the root layout params from the XML; the lint
            // warning for this is suppressed above.
            row = inflater.inflate(R.layout.list_item_menu, null);

            holder.title = ((TextView) row.findViewById(R.id.tvOption));
            holder.icon = (ImageView) row.findViewById(R.id.ivIcon);
            row.setTag(holder);

        } else
            holder = (MenuViewHolder) row.getTag();

        // A failure while binding one row is only logged, and the row is returned as far as it
        // got.
        try {
            holder.title.setText(items.get(position).title);
            holder.icon.setImageResource(items.get(position).icon);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    public class MenuViewHolder {

        TextView title;
        ImageView icon;

    }
}
