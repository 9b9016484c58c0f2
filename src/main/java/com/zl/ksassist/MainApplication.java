/*
 * Application object that stores itself in a static field on creation; every static accessor
 * dereferences that field, so none may run before onCreate. The database and the WeChat API handle
 * are made lazily under the class lock and kept for the life of the process. Membership checks run
 * over HTTP on a new thread for each request, and the answer is posted to the main looper.
 */
package com.zl.ksassist;

import SQLite3.Database;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zl.ksassist.activity.subject.Subject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class MainApplication extends Application {
    private static final String DB_NAME = "ksassist.db";

    /**
     * The membership server's answers. NETERROR stands for any other answer, or none.
     */
    public enum AUTH {
        /**
         * The trimmed response body is matched against these constant names with valueOf, so
         * renaming one changes what the server must send.
         */
        YES, NO, TIMEOUT, NETERROR
    }

    public interface AuthCallback {
        void callback(AUTH auth);
    }

    private static MainApplication instance;
    /**
     * Stays null after a failed open, so the next getDb call tries again.
     */
    private Database db;
    private IWXAPI wxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * The app's database, opened once; tables that are missing are made from assets/schema.sql.
     * Null when it can't be opened.
     */
    public static synchronized Database getDb() {
        if (instance.db == null) {
            File file = instance.getDatabasePath(DB_NAME);
            file.getParentFile().mkdirs();
            Database db = new Database();
            try {
                db.open(file.getPath());
                // Statements are split on every semicolon and all of them run each time getDb
                // opens the file. So schema.sql must hold no semicolon inside a statement and must
                // succeed against tables that already exist; otherwise the exception leaves db
                // null.
                for (String sql : read(instance.getAssets().open("schema.sql")).split(";")) {
                    if (!sql.trim().isEmpty())
                        db.exec(sql);
                }
                // Set only after every statement ran, so a partial schema failure returns null.
                instance.db = db;
            } catch (SQLite3.Exception | IOException e) {
                e.printStackTrace();
            }
        }
        return instance.db;
    }

    public static synchronized IWXAPI WXAPI() {
        if (instance.wxapi == null)
            instance.wxapi = WXAPIFactory.createWXAPI(instance, instance.getString(R.string.wx_app_id));
        return instance.wxapi;
    }

    public Subject getCurrentSubject() {
        return new Subject(getResources().getInteger(R.integer.subject_id));
    }

    /**
     * Asks the membership server about the proType 1 videos; the callback runs on the main thread.
     * Returns true, as the answer is then on its way.
     */
    public boolean getVideoAuth(int subjectId, AuthCallback callback) {
        return videoAuth(subjectId, 1, callback);
    }

    /**
     * Asks the membership server about the proType 10 videos, as getVideoAuth does.
     */
    public boolean getVideoAuth10(int subjectId, AuthCallback callback) {
        return videoAuth(subjectId, 10, callback);
    }

    private boolean videoAuth(int subjectId, int kind, final AuthCallback callback) {
        final String url = getString(R.string.video_auth_url, subjectId, kind);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AUTH auth = AUTH.NETERROR;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // A socket timeout throws and ends as NETERROR; the TIMEOUT constant comes
                    // only from the server's body, never from these limits.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try {
                        // A non-200 status keeps NETERROR; an unknown or empty body makes valueOf
                        // throw IllegalArgumentException, which also ends as NETERROR.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                            auth = AUTH.valueOf(read(conn.getInputStream()).trim());
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // A final copy, since the anonymous Runnable can capture only effectively final
                // locals.
                final AUTH result = auth;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result);
                    }
                });
            }
        }).start();
        return true;
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream;
        // an empty stream gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
