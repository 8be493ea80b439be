/*
 * Wraps one notification channel. The constructor registers the channel on Android 8 and later,
 * builders are tied to its id, and show and dismiss go through the NotificationManager by
 * notification id.
 */
package com.fentalor.stock.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.yx.basic.base.BaseApplication;

/**
 * Notifications of one channel of the app.
 */
public class NotificationHelper {
    private final String channelId;
    private final NotificationManager manager;

    public NotificationHelper(String channelId, String channelName) {
        this.channelId = channelId;
        manager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance means this channel's notifications make no sound.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return new NotificationCompat.Builder(BaseApplication.get(), channelId);
    }

    /**
     * Posting again with the same id replaces the earlier notification.
     */
    public void showNotification(int id, Notification notification) {
        manager.notify(id, notification);
    }

    public void dismissNotification(int id) {
        manager.cancel(id);
    }
}
