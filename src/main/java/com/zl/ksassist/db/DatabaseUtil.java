package com.zl.ksassist.db;

/**
 * Names of the app's tables.
 */
public class DatabaseUtil {
    public static String Cate() {
        return "Cate";
    }

    public static String CateList() {
        return "CateList";
    }
}
