package com.caltavia.power_king;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import unnamed.Api29Calls;
import unnamed.AppGlobals;
import unnamed.AppUtils;
import unnamed.DartEntry;
import unnamed.DartRunner;
import unnamed.EngineLoader;
import unnamed.LinkTimeoutTask;
import unnamed.MethodChannelBinding;
import unnamed.PlatformChannelHandler;

/** Foreground service that keeps the link running while the app is in the
 * background or the screen is off. */
public final class LinkService extends Service {
    /** True while the service runs in the foreground. */
    public static volatile boolean isRunning = false;
    /** Set when the user swipes the ongoing notification away; reset on the next
     * start of the service. */
    public static volatile boolean notificationSwiped = false;
    /** Reason for the next stop, taken from the "stop" extra of a start command. */
    public static volatile String stopMessage;
    public static LinkService instance = null;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PowerManager.WakeLock wakeLock = null;

    /** Runs one hour after the latest start command. */
    public final LinkTimeoutTask timeoutTask = new LinkTimeoutTask(this);

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String act = intent == null ? null : intent.getAction();
        // These two actions return before startForeground and never touch the timeout, wake lock
        // or notification.
        if (act != null) switch (act) {
            case "com.caltavia.power_king.NOTIFICATION_SWIPED":
                notificationSwiped = true;
                return Service.START_NOT_STICKY;
            case "com.caltavia.power_king.STOP_WATCHING":
                MethodChannelBinding ch = AppGlobals.channel;
                // Without a channel to the Dart side, the service stops itself; otherwise the Dart
                // side is asked to stop everything and decides how to end the run.
                if (ch == null) stopService(new Intent(this, LinkService.class));
                else ch.invoke("stopAll", null, null);
                return Service.START_NOT_STICKY;
        }
        // A START_STICKY redelivery (intent == null) restores the session only if the
        // "start after restart" setting is on.
        final boolean fromBoot = (intent != null && "com.caltavia.power_king.START_AFTER_RESTART".equals(intent.getAction())) || intent == null;
        if (fromBoot) {
            SharedPreferences boot = getSharedPreferences("start_after_restart", MODE_PRIVATE);
            if (!boot.getBoolean("on", false)) { stopSelf(); return Service.START_NOT_STICKY; }
        }
        Intent opts = intent != null ? intent : new Intent();
        String stop = opts.getStringExtra("stop");
        if (stop != null) stopMessage = stop;
        String title = opts.getStringExtra("title");
        if (title == null) title = getString(R.string.app_name);
        String text = opts.getStringExtra("text");
        if (text == null) text = getString(R.string.notification_reading);
        Notification n = AppUtils.buildNotification(this, title, text);
        try {
            // After startForegroundService the service must call startForeground soon, or the
            // system ends the app, so this runs before any other work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                Api29Calls.startForeground(this, n);
            else startForeground(1, n);
        } catch (Exception ignored) {  // foreground start refused
            // If the foreground start throws, the service stops instead of running without its
            // notification.
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        isRunning = true;
        notificationSwiped = false;
        instance = this;
        acquireWakeLock();
        // Removing first means only the latest start command's hour counts: 60 × 60 × 1000 =
        // 3,600,000 ms.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 60L * 60 * 1000);
        // On a restart, run the Dart entrypoint unless the engine already runs it.
        if (fromBoot) {
            DartRunner runner = AppGlobals.getEngine(this).dartRunner;
            if (!runner.running) {
                EngineLoader loader = (EngineLoader) PlatformChannelHandler.getInstance().data;
                // The entrypoint needs the loader's asset folder, so it cannot run before the
                // engine is initialised.
                if (!loader.initialized)
                    throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
                runner.runEntrypoint(new DartEntry(loader.appInfo.assetsDir, "main"), null);
            }
        }
        // Sticky only while the "start after restart" setting is on.
        boolean onBoot = getSharedPreferences(
                "start_after_restart", MODE_PRIVATE).getBoolean("on", false);
        return onBoot ? Service.START_STICKY : Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(timeoutTask);
        isRunning = false;
        // A newer instance may already have replaced this one, so only its own reference is
        // cleared.
        if (instance == this) instance = null;
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = null;
        super.onDestroy();
    }

    /** Holds a CPU [PowerManager.PARTIAL_WAKE_LOCK] for the run: the processor keeps
     * running while the screen turns off normally. Held up to 24 h; created on first
     * use. Requires the WAKE_LOCK permission.
     */
    public final void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CaltaVia:link");
            // Without reference counting, repeated acquires from each start command do not stack,
            // and one release in onDestroy frees the lock.
            wakeLock.setReferenceCounted(false);
        }
        // Every call restarts the 24 h limit: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        wakeLock.acquire(24L * 60 * 60 * 1000);
    }
}
