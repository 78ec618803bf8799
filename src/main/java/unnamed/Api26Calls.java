/*
 * Wraps Context.startForegroundService, which exists only from API 26, so callers must check the
 * SDK level before calling it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/** Calls that need Android 8 (API 26). */
public final class Api26Calls {
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
