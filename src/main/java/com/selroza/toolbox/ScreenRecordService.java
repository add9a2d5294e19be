/*
 * Keeps a screen recording in a foreground service. onStartCommand shows an ongoing notification
 * and enters the foreground, and only then hands itself to
 * ScreenRecordController.onServiceStarted, which may end it again through finish.
 */
package com.selroza.toolbox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * Foreground service of type mediaProjection that holds a screen recording.
 */
public final class ScreenRecordService extends Service {
    private static final String CHANNEL = "aiqu_screen_record";
    private static final int NOTIFICATION_ID = 0x5253;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // From API 26 a notification needs a channel; creating one that already exists has no
        // effect.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "录屏", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("正在录屏").setOngoing(true).build();
        // From API 29 the foreground type must be mediaProjection before a projection may be
        // taken.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        ScreenRecordController.get().onServiceStarted(this);
        // The service is not restarted after being killed.
        return START_NOT_STICKY;
    }

    static void finish(Service service) {
        // Removes the notification, then stops the service.
        service.stopForeground(true);
        service.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
