package com.cytenia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cytenia.model.Wallpaper;
import com.cytenia.utils.Settings2;

import java.util.ArrayList;

import tools.kart.applock.R;

/**
 *  Wallpaper adapter using recycler view
 */
public class WallpaperAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
    ProgressDialog progressDialog = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WallpaperHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The caller's list is kept by reference. Changes made to it show after the next notify.
     */
    public WallpaperAdapter(Activity context, ArrayList<Wallpaper> wallpapers) {

        this.wallpapers = wallpapers;

        this.context = context;


    }

    public WallpaperHolder createHolder(ViewGroup parent, int viewType) {

        return new WallpaperHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_newwallpaper, parent, false));
    }

    public void bindHolder(final WallpaperHolder holder, final int position) {

        // The tick overlay marks the wallpaper whose name equals the stored "wallpapaer_name". The
        // key must match, letter for letter, the one written in doInBackground.
        if (wallpapers.get(position).name.equals(Settings2.getString(context, "wallpapaer_name"))) {
            holder.doneLayout.setVisibility(View.VISIBLE);

        } else {
            holder.doneLayout.setVisibility(View.GONE);
        }

        holder.wallpaper.setImageDrawable(wallpapers.get(position).getDrawable());

        holder.wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setMessage("Are you sure!! Do you want to set this wallpaper as a background??");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // position is fixed when the row is bound. Each tap makes a new
                                // task, because an AsyncTask runs only once.
                                ApplyWallpaperTask task = new ApplyWallpaperTask(position);
                                task.execute();

                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    /**
     * Holder class for store wallpaper component
     */
    public static class WallpaperHolder extends RecyclerView.ViewHolder {

        ImageView wallpaper, doneIcon;
        RelativeLayout doneLayout;


        public WallpaperHolder(View itemView) {
            super(itemView);
            wallpaper = (ImageView) itemView.findViewById(R.id.ivWallpaper);
            doneIcon = (ImageView) itemView.findViewById(R.id.ivDone);
            doneLayout = (RelativeLayout) itemView.findViewById(R.id.layDone);


        }
    }

    public class ApplyWallpaperTask extends AsyncTask<Void, Void, Void> {

        int index;

        public ApplyWallpaperTask(int index) {

            this.index = index;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            try {

                // ProgressDialog needs a window, which is why the constructor takes an Activity.
                // Any failure to show is ignored, and the task still runs.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait.. It will take sometime to Applying a New Wallpaper");
                progressDialog.show();
            } catch (Exception e) {


            }


        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. The name is stored first, then the same bitmap is saved
            // under both "digit_bg" and "pattern_bg". The cast needs the wallpaper drawable to be
            // a BitmapDrawable.
            Settings2.putString(context, "wallpapaer_name", wallpapers.get(index).name);
            Settings2.putBitmap(context, "digit_bg", ((BitmapDrawable) wallpapers.get(index).getDrawable()).getBitmap());
            Settings2.putBitmap(context, "pattern_bg", ((BitmapDrawable) wallpapers.get(index).getDrawable()).getBitmap());

            // "img" gets the index as a string only when "theme_type" is not this app's own
            // package.
            if (Settings2.getString(context, "theme_type").equals(context.getPackageName()) == false) {
                Settings2.putString(context, "img", index + "");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Inside a try because the dialog may never have been created or its window may be
                // gone.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
            // A full rebind moves the tick overlay to the wallpaper whose name was just stored.
            notifyDataSetChanged();
        }

    }
}
