/*
 * actionLaunch packs a video id and a trial flag into the intent, and onCreate reads them back:
 * trial only changes the title, while the source depends solely on whether the download file
 * exists.
 */
package com.zl.ksassist.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

import java.io.File;

/**
 * Plays one video: its download where it exists, else its stream.
 */
public class VideoPlayActivity extends SecondaryBaseActivity {

    public static void actionLaunch(Activity activity, String vid, boolean trial) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("vid", vid);
        intent.putExtra("trial", trial);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // A missing trial extra reads as false and shows the normal title.
        initTitleBar(getIntent().getBooleanExtra("trial", false) ? "免费试看" : getString(R.string.home_item_video));

        String vid = getIntent().getStringExtra("vid");
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // A null or empty vid gives "", which never exists as a file, so the video streams with
        // the id formatted into video_url.
        String localPath = DownloadManager.instance(this).localPath(vid);
        if (new File(localPath).exists())
            videoView.setVideoPath(localPath);
        else
            videoView.setVideoURI(Uri.parse(getString(R.string.video_url, vid)));
        videoView.start();
    }
}
