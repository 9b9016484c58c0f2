/*
 * Drives the download progress receiver through real broadcasts and checks the single notification
 * posted under the app_name id. It must be shown with the percentage text, replaced in place on a
 * new percentage, left untouched by another action, and removed at 100.
 */
package com.zl.ksassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    private static void progress(Application app, String action, int progress) {
        // Setting the package limits delivery to the app's own registered receivers.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(DownloadReceiver.EXTRA_PROGRESS, progress));
        // Idles the main looper so the broadcast is delivered and handled before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressBroadcastsShowReplaceAndRemoveTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        progress(app, DownloadReceiver.ACTION_PROGRESS, 40);
        assertEquals(1, nm.size());
        Notification notification = nm.getNotification(R.string.app_name);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals("下载进度40%...", shadowOf(notification).getContentText().toString());

        // Calls onReceive directly with another action and 100; the count staying at 1 shows that
        // the action is checked before the progress.
        new DownloadReceiver().onReceive(app, new Intent("com.zl.ksassist.OTHER").putExtra(DownloadReceiver.EXTRA_PROGRESS, 100));
        assertEquals(1, nm.size());

        progress(app, DownloadReceiver.ACTION_PROGRESS, 70);
        assertEquals(1, nm.size());
        assertEquals("下载进度70%...", shadowOf(nm.getNotification(R.string.app_name)).getContentText().toString());

        progress(app, DownloadReceiver.ACTION_PROGRESS, 100);
        assertEquals(0, nm.size());
    }
}
