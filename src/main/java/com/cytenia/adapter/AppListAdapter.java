package com.cytenia.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenia.model.AppEntry;

import java.util.ArrayList;

import tools.kart.applock.R;

/**
 *  Adapter class for Apps list
 */
public class AppListAdapter extends BaseAdapter {


    /**
     * The caller sets this before setAppChecked, so the next checked change at that position plays
     * the rotation once.
     */
    public boolean animationPending;
    ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
    LayoutInflater inflater;
    Context context;
    private int animatedPosition;
    private Handler handler;

    public AppListAdapter(Context context) {

        inflater = (LayoutInflater) context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;

    }

    @Override
    public Object getItem(int position) {
        return getAppAt(position);
    }

    @Override
    public int getCount() {

        return apps.size();

    }

    public AppEntry getAppAt(int position) {

        return apps.get(position);

    }

    /**
     * Records which row to animate, stores the new lock state, then redraws the list.
     */
    public void setAppChecked(int position, boolean checked) {
        animatedPosition = position;
        apps.get(position).locked = checked;
        notifyDataSetChanged();
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {

        return 0;

    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        final AppViewHolder holder;

        if (row == null) {
            holder = new AppViewHolder();
            row = inflater.inflate(R.layout.list_item_app, null);
            holder.name = ((TextView) row.findViewById(R.id.txtappname));
            holder.icon = (ImageView) row.findViewById(R.id.imgicon);
            holder.toggle = (CheckBox) row.findViewById(R.id.tgOnOff);
            row.setTag(holder);

        } else
            holder = (AppViewHolder) row.getTag();

        holder.name.setText(apps.get(position).getName());
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(
                    apps.get(position).getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.icon.setImageDrawable(icon);
        // On a recycled row, this fires the listener attached in the earlier bind, which compares
        // against that earlier position.
        holder.toggle.setChecked(apps.get(position).locked);

        // Created per bind on the calling thread. The runnables read this field when they run, not
        // when they were posted.
        handler = new Handler();

        // The icon is first set from the state. When the animated path below runs, it swaps the
        // icon again after 500 ms.
        if (holder.toggle.isChecked()) {
            holder.toggle.setButtonDrawable(R.drawable.iv_lock);
        } else {
            holder.toggle.setButtonDrawable(R.drawable.iv_unlock);
        }

        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Clearing the flag first makes the rotation play only once, and only for the row
                // given to setAppChecked.
                if (animationPending && animatedPosition == position) {
                    animationPending = false;

                    if (isChecked) {

                        // Rotates 360 degrees when locking and -360 when unlocking, both over 500
                        // ms. The icon swap is posted with the same 500 ms delay, so it lands as
                        // the rotation ends.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.toggle, "rotation", 0, 360);
                        objectAnimator.setDuration(500L);
                        objectAnimator.start();
                        final Runnable r1 = new Runnable() {
                            @Override
                            public void run() {
                                holder.toggle.setButtonDrawable(R.drawable.iv_lock);
                                handler.removeCallbacks(this);
                                holder.toggle.clearAnimation();
                            }
                        };

                        handler.postDelayed(r1, 500L);

                    } else {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.toggle, "rotation", 0, -360);
                        objectAnimator.setDuration(500L);
                        objectAnimator.start();

                        final Runnable r1 = new Runnable() {
                            @Override
                            public void run() {

                                holder.toggle.setButtonDrawable(R.drawable.iv_unlock);
                                handler.removeCallbacks(this);
                                holder.toggle.clearAnimation();
                            }
                        };

                        handler.postDelayed(r1, 500L);

                    }
                }
            }
        });


        return row;
    }

    /**
     * A null list leaves the adapter empty, and the redraw still happens.
     */
    public void setApps(ArrayList<AppEntry> appList) {
        try {
            apps.clear();
            apps.addAll(appList);
        } catch (Exception e) {

        }

        notifyDataSetChanged();
    }

    class AppViewHolder {

        TextView name;
        ImageView icon;
        CheckBox toggle;

    }
}
