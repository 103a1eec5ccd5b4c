package com.lorvirio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import tools.kart.applock.FirstActivity;
import tools.kart.applock.R;

/**
 * On every broadcast it receives, posts a fixed notification unless this app is in front.
 */
public class onNotificationReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        if (!AppInstallNotifyReceiver.isAppInFront()) {
            showNotification("Try With New Theme", context.getResources().getString(R.string.app_name), "", 88);
        }

    }

    /**
     * type is both the ticker and the content text. id is both the notification id, so a repeat
     * post with the same id replaces the earlier one, and the "m_type" extra as a string.
     */
    public void showNotification(String type, String title,
                                 String msg, int id) {

        NotificationManager mgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, FirstActivity.class);

        intent.putExtra("m_type", id + "");
        // CLEAR_TOP with SINGLE_TOP makes a running FirstActivity get this intent through
        // onNewIntent instead of starting a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);



        // Request code 0 with FLAG_UPDATE_CURRENT means every post shares one PendingIntent, and
        // its extras are replaced by the latest ones.
        PendingIntent pend = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.iv_notification_icon)
                .setContentTitle(title)
                .setContentIntent(pend)
                .setContentText(type)
                .setColor(context.getResources().getColor(R.color.primaryColor))
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true).build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mgr.notify(id, notification);
    }
}
