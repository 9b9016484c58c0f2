/*
 * Holds a static helper that stores a payment's transaction id; each save replaces the last, and
 * apply updates memory at once while writing to disk later.
 */
package com.zl.ksassist.activity.regist;

import android.content.Context;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

public class ProductActivity extends SecondaryBaseActivity {
    public static final String PREFS = "product";
    public static final String KEY_WXID = "wxid";

    /**
     * Keeps a WeChat payment's transaction id.
     */
    public static void saveWXID(String transaction) {
        MainApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_WXID, transaction).apply();
    }
}
