/*
 * Stand-in for the SQLite3 Java binding, which no registry serves: the rows of a query, one
 * String[] a row with the columns in order.
 */
package SQLite3;

import java.util.ArrayList;
import java.util.List;

public class TableResult {
    public List<String[]> rows = new ArrayList<>();

    public void clear() {
        rows.clear();
    }
}
