/*
 * Turns download-progress broadcasts into a single status-bar notification. Each intent with
 * ACTION_PROGRESS carries a percentage in EXTRA_PROGRESS, which is shown as notification text
 * until the value reaches 100, at which point the notification is removed. The app_name string
 * resource id serves as the notification id, so each update replaces the previous entry and the
 * cancel call targets that same entry. On Android O and later, a channel is registered before the
 * notification is built.
 */
package com.zl.ksassist;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class DownloadReceiver extends BroadcastReceiver {
    public static final String APK_NAM = "zkzx.apk";
    /**
     * Built from the class name, so senders must use this exact constant for the receiver to
     * react.
     */
    public static final String ACTION_PROGRESS = DownloadReceiver.class.getName() + ".action_progess";
    public static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";
    public static final String CHANNEL_ID = "ZK_CHANNEL";
    private static final String CHANNEL_NAME = "ZK_CHANNEL_NAME";
    private static final String CHANNEL_DESCRIPTION = "ZK_CHANNEL_DESCRIPTION";
    /**
     * Fetched on the first matching broadcast and reused by this instance. The null check below
     * covers getSystemService returning null.
     */
    private NotificationManager nm = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PROGRESS.equals(intent.getAction())) {
            if (nm == null) {
                nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (nm != null) {


                // A missing extra reads as 0 and shows 0%. Only exactly 100 clears the
                // notification: 99 shows a 99% text, and a value past 100, such as 101, is still
                // displayed.
                int progress = intent.getIntExtra(EXTRA_PROGRESS, 0);
                if (progress == 100) {
                    nm.cancel(R.string.app_name);
                } else {
                    String text = "下载进度" + progress + "%...";
                    String name = context.getString(R.string.app_name);
                    NotificationCompat.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        // Creating a channel with an existing id is allowed on every update; the
                        // system keeps the channel already registered.
                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                        mChannel.setDescription(CHANNEL_DESCRIPTION);
                        nm.createNotificationChannel(mChannel);
                        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
                    } else {
                        // Below O no channel is passed, since notification channels do not exist
                        // there.
                        builder = new NotificationCompat.Builder(context, null);
                    }

                    Notification nfy = builder.setAutoCancel(true)
                            .setContentTitle(name)
                            .setContentText(text)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.ic_icon)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_icon))
                            .build();
                    // Reusing the same id each time replaces the shown notification instead of
                    // adding another.
                    nm.notify(R.string.app_name, nfy);
                }
            }

        }
    }

}
