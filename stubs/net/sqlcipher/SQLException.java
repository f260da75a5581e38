/*
 * Stand-in for SQLCipher's SQLException on the JVM host (Robolectric), where the library's
 * Android-only native code can't load. See database/SQLiteDatabase.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
