/*
 * Posts a reminder notification prompting a scan when its broadcast arrives, but only while this
 * app is not in front and cleanup_reminder is 0. The notification uses a custom black-text layout
 * with id 569 and opens FirstActivity with m_type "569". A repeat therefore replaces the earlier
 * notification rather than adding another.
 */
package com.lorvirio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cytenia.utils.Settings2;

import tools.kart.applock.FirstActivity;
import tools.kart.applock.R;

public class CleanNotificationREceiver extends BroadcastReceiver {

    Context context;

    public static boolean enabled = true;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Held so showNotification can reach the notification service and resources through it.
        this.context = context;

        if (!AppInstallNotifyReceiver.isAppInFront()) {
            if (Settings2.getInt(context, "cleanup_reminder") == 0) {
                // The arguments are message then title, so the title line shows the update text
                // and the body shows the scan prompt.
                showNotification("Scan now to keep safe", "Virus Defination Update" , "",  569);

            }
        }

    }



    public void showNotification(String message, String title, String reminder, int type) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, FirstActivity.class);
        // m_type lets FirstActivity tell this notification apart from the install notification,
        // which sends "12".
        notificationIntent.putExtra("m_type", "569");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(
                        R.drawable.iv_notification_icon)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true).build();

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification);


        contentView
                .setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, message);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            contentView.setTextColor(
                    R.id.title,
                    context.getResources().getColor(R.color.black));
            contentView.setTextColor(
                    R.id.text,
                    context.getResources().getColor(R.color.black));
        } else {
            contentView.setTextColor(
                    R.id.title,
                    context.getResources().getColor(R.color.black));
            contentView.setTextColor(
                    R.id.text,
                    context.getResources().getColor(R.color.black));
        }

        // The custom layout replaces the default content view built above.
        notification.contentView = contentView;

        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The type argument is the notification id, so repeated posts with 569 update one
        // notification.
        notificationManager.notify(type, notification);
    }

}
