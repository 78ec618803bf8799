/*
 * Starts LinkService with the START_AFTER_RESTART action after the device boots or this app is
 * updated, but only when the "on" flag in the private "start_after_restart" preferences is true.
 * LinkService reads the same flag again before it goes to the foreground.
 */
package com.caltavia.power_king;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import unnamed.Api26Calls;
import unnamed.AppUtils;

/** Starts the {@link LinkService} after boot or an app update when the
 *  "start after restart" setting is on. */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) return;
        // Any other action ends here, so only these two broadcasts can start the service.
        switch (intent.getAction()) {
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                break;
            default: return;
        }
        SharedPreferences prefs = context.getSharedPreferences("start_after_restart", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("on", false)) return;
        AppUtils.ensureNotificationChannel(context);
        Intent svc = new Intent(context, LinkService.class)
                .setAction("com.caltavia.power_king.START_AFTER_RESTART");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Api26Calls.startForegroundService(context, svc);
        else context.startService(svc);
    }
}
