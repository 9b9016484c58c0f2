/*
 * Stand-in for the SQLite3 Java binding, which no registry serves: the failure of a statement.
 */
package SQLite3;

public class Exception extends java.lang.Exception {
    public Exception(String message) {
        super(message);
    }
}
