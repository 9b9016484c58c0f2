package com.zl.ksassist.video;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Where the app keeps downloaded videos: one file a video, in the app's files folder.
 */
public class DownloadManager {
    private static DownloadManager instance;
    private final Context context;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager instance(Context context) {
        if (instance == null)
            instance = new DownloadManager(context.getApplicationContext());
        return instance;
    }

    /**
     * The path of video vid's download, "" for an empty vid.
     */
    public String localPath(String vid) {
        if (TextUtils.isEmpty(vid))
            return "";
        return new File(new File(context.getFilesDir(), "video"), vid + ".mp4").getPath();
    }
}
