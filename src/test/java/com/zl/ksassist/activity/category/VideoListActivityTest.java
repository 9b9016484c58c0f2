/*
 * Seeds four CateList rows, three in category 5 and one in 6, and can start a local HttpServer
 * that answers the membership check with a fixed body. The tests open the list for category 5, tap
 * rows and follow the spinner to the alert or screen that results. They cover ordering by ord,
 * deleting a download, the NO, TIMEOUT and failed answers, and the player's choice of source.
 */
package com.zl.ksassist.activity.category;

import static com.zl.ksassist.TestSupport.insert;
import static com.zl.ksassist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.video.DownloadManager;
import com.zl.ksassist.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    /** Stands where the membership setting points; it never answers YES. */
    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread, hence volatile.
     */
    private volatile String query;

    @Before
    public void addVideos() {
        // Play ids asserted later, such as T1, T3 and V2, are the first path segment of these
        // links.
        insert("CateList", "cateId", 5, "name", "三", "appVideo", "http://host/V3/three", "appVideoDemo", "http://host/T3/three", "ord", 3);
        insert("CateList", "cateId", 5, "name", "一", "appVideo", "http://host/V1/one", "appVideoDemo", "http://host/T1/one", "ord", 1);
        // Its null demo link is what the buy dialog for this row checks further down.
        insert("CateList", "cateId", 5, "name", "二", "appVideo", "http://host/V2/two", "appVideoDemo", null, "ord", 2);
        // Category 6, so the list for 5 must leave it out.
        insert("CateList", "cateId", 6, "name", "其他", "appVideo", "http://host/V6/six", "appVideoDemo", null, "ord", 0);
    }

    @After
    public void stopServer() {
        if (server != null) {
            // Frees the fixed port so the next test can bind it again.
            server.stop(0);
        }
    }

    private void answer(String body) throws IOException {
        // Port 8765 is fixed; a test that never calls answer leaves nothing listening there, which
        // the network-error test relies on.
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/videoauth", exchange -> {
            // Keeps the query so tests can check the subject and type sent.
            query = exchange.getRequestURI().getQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static VideoListActivity open(boolean vten) {
        Activity host = host();
        VideoListActivity.actionLaunch(5, "课程", host, vten);
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Rows load in the background; three rows means category 5 is in and category 6 is left
        // out.
        waitFor(() -> ((ListView) activity.findViewById(R.id.lv_practice)).getCount() == 3);
        return activity;
    }

    private static View row(VideoListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_practice);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row; gives the dialog that follows the spinner, or null where none does. */
    private static AlertDialog tap(VideoListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_practice);
        list.performItemClick(row(activity, position), position, position);
        Dialog spinner = ShadowDialog.getLatestDialog();
        // A tap must show the progress dialog at once, while the membership check runs in the
        // background.
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
        waitFor(() -> !spinner.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If the spinner is still the latest dialog, or the new one is not showing, no alert
        // followed.
        return dialog != spinner && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void assertPlays(Activity activity, String vid, boolean trial) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(vid, next.getStringExtra("vid"));
        assertEquals(trial, next.getBooleanExtra("trial", !trial));
    }

    @Test
    public void listsVideosInOrderAndDeletesADownload() throws IOException {
        // An empty file at V2's download path is enough for row 二 to show its delete button.
        File download = new File(DownloadManager.instance(MainApplication.getInstance()).localPath("V2"));
        download.getParentFile().mkdirs();
        assertTrue(download.createNewFile());
        VideoListActivity activity = open(false);

        assertEquals("课程", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        String[] names = {"一", "二", "三"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) row(activity, i).findViewById(R.id.tv_name)).getText().toString());
            // Only index 1, the row whose video is downloaded, shows the button.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row(activity, i).findViewById(R.id.buttonDelete).getVisibility());
        }

        row(activity, 1).findViewById(R.id.buttonDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除视频？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted, before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(download.exists());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.buttonDelete).getVisibility());
    }

    @Test
    public void withoutMembershipOffersBuyingAndTheFreeTrial() throws IOException {
        answer("NO");
        VideoListActivity activity = open(false);
        TextView menu = activity.findViewById(R.id.textMenu);
        // The menu appears only after the NO answer arrives; with TIMEOUT it stays hidden.
        waitFor(() -> menu.getVisibility() == View.VISIBLE);
        assertEquals("subject=1&type=1", query);
        menu.performClick();
        // The menu plays the first row's demo, T1, as a trial.
        assertPlays(activity, "T1", true);

        // Row 2 is 三 by ord; its trial button plays its demo, T3.
        AlertDialog dialog = tap(activity, 2);
        assertEquals("没有视频权限，是否购买？", shadowOf(dialog).getMessage().toString());
        assertEquals("立即购买", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("免费试看", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlays(activity, "T3", true);

        dialog = tap(activity, 1);
        // Row 二 has no demo link, so its buy dialog hides the trial button.
        assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ValidateBuyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vtenAsksTheProType10Check() throws IOException {
        answer("NO");
        VideoListActivity activity = open(true);
        tap(activity, 0);
        // With vten the check sends type 10; the tap is what triggers it.
        assertEquals("subject=1&type=10", query);
    }

    @Test
    public void expiredMembershipOffersBuyingWithoutTheMenu() throws IOException {
        answer("TIMEOUT");
        VideoListActivity activity = open(false);
        AlertDialog dialog = tap(activity, 0);
        assertEquals("视频会员已过期，是否购买？", shadowOf(dialog).getMessage().toString());
        // TIMEOUT shows its own message and leaves the menu hidden, unlike NO.
        assertEquals(View.GONE, activity.findViewById(R.id.textMenu).getVisibility());
    }

    @Test
    public void noServerOrAnUnknownAnswerIsANetworkError() throws IOException {
        // No server is listening, so the connection fails: no alert follows the spinner, and a
        // toast reports the error.
        VideoListActivity activity = open(false);
        assertNull(tap(activity, 0));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A 200 reply whose body names no AUTH constant is treated the same as no server.
        answer("MAYBE");
        assertNull(tap(activity, 0));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playsTheDownloadWhereItExistsElseTheStream() throws IOException {
        Activity host = host();
        VideoPlayActivity.actionLaunch(host, "V8", false);
        VideoPlayActivity stream = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowVideoView video = shadowOf((VideoView) stream.findViewById(R.id.video_view));
        // With no download for V8 the player streams from the address built by video_url, and
        // trial false keeps the normal title.
        assertEquals("http://localhost:8765/video/V8.mp4", video.getVideoURIString());
        assertEquals(stream.getString(R.string.home_item_video), ((TextView) stream.findViewById(R.id.tv_title)).getText().toString());

        File download = new File(DownloadManager.instance(host).localPath("V8"));
        download.getParentFile().mkdirs();
        assertTrue(download.createNewFile());
        VideoPlayActivity.actionLaunch(host, "V8", true);
        VideoPlayActivity local = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Once the file exists the local path wins, and trial true switches the title.
        assertEquals(download.getPath(), shadowOf((VideoView) local.findViewById(R.id.video_view)).getVideoPath());
        assertEquals("免费试看", ((TextView) local.findViewById(R.id.tv_title)).getText().toString());
    }
}
