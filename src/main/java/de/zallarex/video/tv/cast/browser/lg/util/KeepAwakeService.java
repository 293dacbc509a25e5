/*
 * Builds a low-importance ongoing notification, on Android 8 and later through a channel of its
 * own, and puts the service in the foreground with it before taking the wake lock. onDestroy
 * undoes these in reverse order: it releases the lock, clears the flag, then removes the
 * notification. A start request adds nothing beyond what creation already did, and binding is
 * refused.
 */
package de.zallarex.video.tv.cast.browser.lg.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import de.zallarex.video.tv.cast.browser.lg.MainActivity;
import de.zallarex.video.tv.cast.browser.lg.R;

/**
 * Runs in the foreground while a video plays on the TV, holding a partial wake lock so the phone's
 * servers keep answering the TV with the screen off. MainActivity starts it and stops it; it marks
 * MainActivity.keepAwakeRunning while it runs.
 */
public class KeepAwakeService extends Service {

    private static final String CHANNEL_ID = "keep_awake";
    private static final int NOTIFICATION_ID = 49080;

    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder;
        // Notification channels exist only from API 26, so older versions use the builder that
        // takes no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.keep_awake_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(getString(R.string.keep_awake_notification_text))
                .setOngoing(true);
        // A foreground service must show a notification, and setOngoing keeps the user from
        // swiping this one away while the service runs.
        startForeground(NOTIFICATION_ID, builder.build());

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KeepAwakeService:cast");
        // acquire() without a timeout holds the lock until onDestroy releases it.
        wakeLock.acquire();
        MainActivity.keepAwakeRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means that if the system kills the process, the service is not
        // recreated, so the lock is only taken again when MainActivity starts the service.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releasing a lock that is not held throws, so the check keeps onDestroy from failing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        MainActivity.keepAwakeRunning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // STOP_FOREGROUND_REMOVE exists from API 24; older versions take the boolean form,
            // where true also removes the notification.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
