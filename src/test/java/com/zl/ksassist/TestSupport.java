package com.zl.ksassist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: rows in the app's database, and waiting for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Adds a row to the app's database, made with its schema; values are column, value pairs. */
    public static void insert(String table, Object... columnsAndValues) {
        MainApplication.getDb();
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], columnsAndValues[i + 1] == null ? null : String.valueOf(columnsAndValues[i + 1]));
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                MainApplication.getInstance().getDatabasePath("ksassist.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.insertOrThrow(table, null, values);
        } finally {
            db.close();
        }
    }

    /** Runs the main looper until the condition holds, as background threads post back to it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }
}
