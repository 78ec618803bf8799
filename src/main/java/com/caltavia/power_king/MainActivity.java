/*
 * Hosts the Flutter engine and answers the Dart side's method calls for starting and stopping
 * LinkService, the start-after-restart flag, window settings, widget contents, deep links and
 * runtime permissions. Activate and unlock links from onCreate or onNewIntent wait in
 * AppGlobals.pendingLink until a takePendingLink call collects them once. A permission request
 * parks its channel result in pendingPermission and answers only from onRequestPermissionsResult,
 * so requests run one at a time. Window settings are kept in AppGlobals and applied on each resume
 * as well as right after setWindowSettings.
 */
package com.caltavia.power_king;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.Api26Calls;
import unnamed.AppGlobals;
import unnamed.AppUtils;
import unnamed.ChannelConfig;
import unnamed.EngineActivity;
import unnamed.FlutterEngine;
import unnamed.ListFactory;
import unnamed.MapFactory;
import unnamed.MethodChannelBinding;
import unnamed.MethodChannelResult;
import unnamed.PlatformChannelHandler;
import unnamed.ValuePair;

/** Main screen. Answers the permission calls from the Dart side, takes the
 * activate/unlock deep links and applies the window settings. */
public final class MainActivity extends EngineActivity {
    /** Completes the channel call that is waiting on the result of the system
     * permission dialog (at most one at a time). */
    public ValuePair pendingPermission = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch from a link with the host activate or unlock: remember the
        // address for the engine. On a restoration the intent is read again and
        // the old link would replay, so it is skipped.
        if (savedInstanceState == null) {
            Intent deep = getIntent();
            // Only VIEW intents carry a link, so a normal launcher start leaves pendingLink as it
            // was.
            if (deep != null && Intent.ACTION_VIEW.equals(deep.getAction())) {
                Uri link = deep.getData();
                if (link != null && ("activate".equals(link.getHost()) || "unlock".equals(link.getHost())))
                    AppGlobals.pendingLink = link.toString();
            }
        }
    }

    // A link that arrives while the activity exists lands here.
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this link rather than the launch intent.
        setIntent(intent);
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri link = intent.getData();
            if (link != null && ("activate".equals(link.getHost()) || "unlock".equals(link.getHost())))
                AppGlobals.pendingLink = link.toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyWindowSettings();
    }

    /** Applies the global settings to the main window: keep the screen on and
     * screen brightness. Called when the screen resumes. */
    public final void applyWindowSettings() {
        if (AppGlobals.keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The default BRIGHTNESS_OVERRIDE_NONE lets the window follow the system brightness, and a
        // value such as 0.5f overrides it while this window is shown.
        lp.screenBrightness = AppGlobals.screenBrightness;
        getWindow().setAttributes(lp);
    }

    @Override
    public void configureEngine(FlutterEngine engine) {
        // AppGlobals.channel must already exist here. Its calls go to handleMethodCall, while the
        // reports channel below gets its own handler.
        AppGlobals.channel.setHandler(this::handleMethodCall);
        new MethodChannelBinding(engine.dartRunner, "com.caltavia.power_king/reports", ChannelConfig.CODEC)
                .setHandler(new PlatformChannelHandler(this));
    }

    public final void handleMethodCall(PlatformChannelHandler call, MethodChannelResult result) {
        // call.data holds the method name, and any name not listed falls to notImplemented.
        switch ((String) call.data) {
            case "startService": {
                AppUtils.ensureNotificationChannel(this);
                // Extras the Dart side leaves out are null, so LinkService then uses the app name
                // and the reading text and keeps the previous stopMessage.
                Api26Calls.startForegroundService(this, new Intent(this, LinkService.class)
                        .putExtra("title", (String) call.getArgument("title"))
                        .putExtra("text", (String) call.getArgument("text"))
                        .putExtra("stop", (String) call.getArgument("stop")));
                result.success(null);
                break;
            }
            case "stopService":
                // Stopping ends the service through onDestroy, which cancels the one-hour timeout
                // and releases the wake lock.
                stopService(new Intent(this, LinkService.class));
                result.success(null);
                break;
            case "setStartAfterRestart":
                getSharedPreferences("start_after_restart", MODE_PRIVATE).edit()
                        .putBoolean("on", Boolean.TRUE.equals(call.getArgument("on"))).apply();
                result.success(null);
                break;
            case "setWindowSettings": {
                AppGlobals.keepScreenOn = Boolean.TRUE.equals(call.getArgument("keepScreenOn"));
                // Taking a Number accepts both a Dart int and a Dart double, and a missing value
                // resets the window to the system brightness.
                Number brightness = (Number) call.getArgument("screenBrightness");
                AppGlobals.screenBrightness = brightness == null
                        ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness.floatValue();
                applyWindowSettings();
                result.success(null);
                break;
            }
            case "takePendingLink":
                // The link is handed out once: a second call returns null until a new link
                // arrives.
                result.success(AppGlobals.pendingLink);
                AppGlobals.pendingLink = null;
                break;
            case "updateWidget": {
                // The options change makes each widget rebuild its views from them.
                AppWidgetManager manager = AppWidgetManager.getInstance(this);
                // Only widgets of UnitsWidget are touched. With none placed, the loop is skipped
                // and the call still succeeds.
                for (int id : manager.getAppWidgetIds(new ComponentName(this, UnitsWidget.class))) {
                    Bundle options = manager.getAppWidgetOptions(id);
                    for (int row = 1; row <= 3; row++) {
                        options.putString("unit" + row, (String) call.getArgument("unit" + row));
                        options.putString("line" + row, (String) call.getArgument("line" + row));
                    }
                    manager.updateAppWidgetOptions(id, options);
                }
                result.success(null);
                break;
            }
            case "requestPermissions": {
                // A missing group fails here with a NullPointerException before any lookup.
                String group = Objects.requireNonNull((String) call.getArgument("group"));
                List<String> required;
                switch (group) {
                    case "bluetooth":
                        // From Android 12 the two Bluetooth runtime permissions are asked for,
                        // while earlier versions need fine location for Bluetooth scanning.
                        required = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? ListFactory.listOf(
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT)
                                : ListFactory.listOf(
                                Manifest.permission.ACCESS_FINE_LOCATION);
                        break;
                    case "notifications":
                        // Below Android 13 notifications need no runtime permission, so the empty
                        // list reports granted at once.
                        required = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                ? ListFactory.listOf(
                                Manifest.permission.POST_NOTIFICATIONS)
                                : Collections.emptyList();
                        break;
                    default:
                        throw new IllegalArgumentException("unknown permission group " + group);
                }
                List<String> missing = new ArrayList<>();
                for (String p : required)
                    if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
                // With nothing to ask, the call is answered right away with the current status,
                // which here is granted and not blocked.
                if (missing.isEmpty()) {
                    result.success(getPermissionStatus(required));
                    return;
                }
                // A second request while the dialog is open is refused rather than overwriting the
                // first caller's result.
                if (pendingPermission != null) {
                    // Only one request can run at a time.
                    result.error("busy", "already asking for permissions", null);
                    return;
                }
                // The result is sent from onRequestPermissionsResult, after the
                // user answers the dialog.
                pendingPermission = new ValuePair(result, required);
                // Only the missing permissions are asked for, but the whole required list is kept
                // so the later status covers the group. The code 7001 ties the answer to this
                // request.
                requestPermissions(missing.toArray(new String[0]), 7001);
                break;
            }
            case "openAppSettings":
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes, or an answer with no waiting call, are passed over.
        if (requestCode == 7001 && pendingPermission != null) {
            MethodChannelResult result = (MethodChannelResult) pendingPermission.first;
            List<String> required = (List<String>) pendingPermission.second;
            // This is cleared before replying so the next request is accepted.
            pendingPermission = null;
            // An empty result means the request was cancelled.
            if (grantResults.length == 0) {
                // A cancelled dialog reports granted false and blocked false without checking the
                // permissions.
                result.success(MapFactory.mapOf(
                        new ValuePair("granted", false),
                        new ValuePair("blocked", false)
                ));
                return;
            }
            result.success(getPermissionStatus(required));
        }
    }

    /** Grant status of a group and whether blocked (need to go to Settings). The group
     * is "blocked" when any missing permission has no rationale to show, so its system
     * dialog may not be shown again. */
    public final Map<String, Object> getPermissionStatus(List<String> required) {
        // Grant state is read again here rather than taken from grantResults, so the check also
        // holds when called before any dialog.
        List<String> missing = new ArrayList<>();
        for (String p : required)
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        boolean blocked = false;
        // For example, on Android 12 with BLUETOOTH_SCAN granted and BLUETOOTH_CONNECT denied with
        // no rationale, missing is [BLUETOOTH_CONNECT], which gives granted false and blocked
        // true.
        for (String p : missing)
            if (!shouldShowRequestPermissionRationale(p)) {
                blocked = true;
                break;
            }
        return MapFactory.mapOf(
                new ValuePair("granted", missing.isEmpty()),
                new ValuePair("blocked", blocked)
        );
    }
}
