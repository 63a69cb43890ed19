/*
 * Creates a low-importance notification channel once per process and exposes its ID and name. The
 * static instance() method builds the single object on its first call, and the constructor then
 * asks NotificationManager to register the channel. Later calls return that same object and ignore
 * their context argument, so the first caller's context is the one kept.
 */
package com.sec.factory.entry;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.sec.factory.support.FtUtil;

public class FactoryNotification {
    private static final String CLASS_NAME = "FactoryNotification";
    private static final String CHANNEL_ID = "factory";
    private static final String CHANNEL_NAME = "FactoryTestApp";
    private static final int CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_LOW;

    private Context mContext;
    /**
     * Set lazily by instance(); that method is synchronized so that concurrent first calls still
     * produce one object.
     */
    private static FactoryNotification mInstance = null;
    /**
     * Becomes true after createChannel() runs and false again after deleteChannel() runs.
     */
    private Boolean mChannelFisish = false;

    protected FactoryNotification(Context context) {
        FtUtil.log_i(CLASS_NAME, "");
        mContext = context;
        if (!mChannelFisish) {
            createChannel();
        }
    }

    public static synchronized FactoryNotification instance(Context context) {
        if (mInstance == null)
            mInstance = new FactoryNotification(context);
        return mInstance;
    }

    /**
     * Returns the ID the channel was registered under, so notifications posted with it land in
     * this channel.
     */
    public String getId() {
        return CHANNEL_ID;
    }

    public String getName() {
        return CHANNEL_NAME;
    }

    private void createChannel() {
        FtUtil.log_i(CLASS_NAME, "createChannel", "Start");
        NotificationManager mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With IMPORTANCE_LOW, this channel's notifications appear without making a sound.
        mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, CHANNEL_IMPORTANCE));
        mChannelFisish = true;
        FtUtil.log_i(CLASS_NAME, "createChannel", "Finish");
    }

    private void deleteChannel() {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.deleteNotificationChannel(CHANNEL_ID);
        mChannelFisish = false;
        FtUtil.log_i(CLASS_NAME, "deleteChannel", "Finish");
    }
}
