/*
 * Stand-in for the SQLite3 Java binding, which no registry serves: the members this app calls,
 * handed to Android's own android.database.sqlite.
 */
package SQLite3;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    private SQLiteDatabase db;

    /** Opens the database file, making it where it is missing. */
    public void open(String path) throws Exception {
        try {
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /** Runs one statement that returns no rows. */
    public void exec(String sql) throws Exception {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public TableResult get_table(String sql) throws Exception {
        TableResult result = new TableResult();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                result.rows.add(row);
            }
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
        return result;
    }
}
