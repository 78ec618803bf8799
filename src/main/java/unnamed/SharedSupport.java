/*
 * Two static helpers: one logs a warning tagged "SharedSupport" and returns, the other always
 * throws IllegalArgumentException.
 */
package unnamed;

import android.util.Log;

/** Small helpers shared by the parsers. */
public class SharedSupport {
    /** Logs a name that matches no value; the caller then gives its own fallback. */
    public static void noSuchValue(String prefix, String value) {
        Log.w("SharedSupport", prefix + value);
    }

    public static void unexpectedType() {
        throw new IllegalArgumentException("unexpected argument type");
    }
}
