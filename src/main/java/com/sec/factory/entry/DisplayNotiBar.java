/*
 * Posts a notification with the given title and body on the FactoryNotification channel, with a
 * stock system icon.
 */
package com.sec.factory.entry;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sec.factory.support.FtUtil;

/**
 * Shows a message in the notification bar, on the app's FactoryNotification channel.
 */
public class DisplayNotiBar {
    private static final String CLASS_NAME = "DisplayNotiBar";
    /**
     * Id counter shared by all calls and never reset.
     */
    private static int mNotificationId = 0;

    public static void createNotification(Context context, String title, String body) {
        FtUtil.log_i(CLASS_NAME, "createNotification", title + " : " + body);
        Notification notification = new Notification.Builder(context,
                FactoryNotification.instance(context).getId())
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(title)
                .setContentText(body)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pre-increment gives each call a new id, starting at 1, so earlier notifications stay
        // up instead of being replaced.
        manager.notify(++mNotificationId, notification);
    }
}
