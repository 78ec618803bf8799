/*
 * Robolectric tests that drive MainActivity through the app's method channel with AppTestSupport
 * and check what can be seen from outside: permission dialogs, started activities and services,
 * window attributes, shared preferences and AppGlobals. Each test starts from a fresh engine and a
 * MainActivity set up in launch. Answers are checked in decoded form, so a success is a
 * one-element list and an error is a list whose first item is the code.
 */
package com.caltavia.power_king;

import static com.caltavia.power_king.AppTestSupport.callApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        AppTestSupport.freshEngine();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void grantedPermissionsAnswerAtOnce() throws Exception {
        // With the permission already granted, the call answers at once without a dialog, as a
        // success list holding the result map.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("[{granted=true, blocked=false}]",
                String.valueOf(callApp("requestPermissions", Map.of("group", "notifications"))));
    }

    @Test
    public void missingPermissionsAskTheSystemOnceAtATime() throws Exception {
        AppTestSupport.Reply first = AppTestSupport.send("com.caltavia.power_king/app",
                "requestPermissions", Map.of("group", "bluetooth"));
        // The first request waits for the dialog's result, so no answer has arrived yet.
        assertFalse(first.replied);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7001, asked.requestCode);
        assertEquals(List.of(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                List.of(asked.requestedPermissions));
        // A second request while the dialog is open is refused with the error code "busy" and does
        // not ask the system again.
        assertEquals("busy", ((List<?>) callApp("requestPermissions", Map.of("group", "bluetooth"))).get(0));

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED for both permissions, which completes the waiting
        // first request.
        activity.onRequestPermissionsResult(7001, asked.requestedPermissions, new int[] {0, 0});
        assertEquals("[{granted=true, blocked=false}]", String.valueOf(first.answer));

        // A cancelled dialog gives an empty result.
        AppTestSupport.Reply second = AppTestSupport.send("com.caltavia.power_king/app",
                "requestPermissions", Map.of("group", "notifications"));
        // The same request code completes the notifications request, here with both flags false.
        activity.onRequestPermissionsResult(7001, new String[0], new int[0]);
        assertEquals("[{granted=false, blocked=false}]", String.valueOf(second.answer));
    }

    @Test
    public void unknownOrMissingGroupAnswersAnError() throws Exception {
        List<?> unknown = (List<?>) callApp("requestPermissions", Map.of("group", "camera"));
        assertEquals("error", unknown.get(0));
        assertEquals("unknown permission group camera", unknown.get(1));
        // A null argument map also gets an error answer rather than a crash.
        assertEquals("error", ((List<?>) callApp("requestPermissions", null)).get(0));
    }

    @Test
    public void openAppSettingsShowsThisPackage() throws Exception {
        // openAppSettings answers success with null, and the started intent opens this package's
        // details screen.
        assertEquals("[null]", String.valueOf(callApp("openAppSettings", null)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.caltavia.power_king", started.getDataString());
    }

    @Test
    public void activateAndUnlockLinksAreKeptUntilTaken() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://activate/abc"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        // The launch link is handed out once; the second take gets null because taking it clears
        // it.
        assertEquals("[app://activate/abc]", String.valueOf(callApp("takePendingLink", null)));
        assertEquals("[null]", String.valueOf(callApp("takePendingLink", null)));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://other/x")));
        // A host other than activate or unlock is not stored.
        assertNull(AppGlobals.pendingLink);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://unlock/x")));
        assertEquals("app://unlock/x", AppGlobals.pendingLink);

        AppGlobals.pendingLink = null;
        // Built with a saved state bundle, as on recreation, the activity does not store the
        // launch link again.
        Robolectric.buildActivity(MainActivity.class, link).setup(new Bundle());
        assertNull(AppGlobals.pendingLink);
    }

    @Test
    public void windowSettingsApplyNowAndOnEachResume() throws Exception {
        callApp("setWindowSettings", Map.of("keepScreenOn", true, "screenBrightness", 0.5));
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0.5f, lp.screenBrightness, 0f);

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pausing and resuming applies the stored keepScreenOn again, which restores the flag that
        // was cleared.
        controller.pause().resume();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        callApp("setWindowSettings", Map.of("keepScreenOn", false));
        lp = activity.getWindow().getAttributes();
        assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Leaving out screenBrightness resets it to -1, BRIGHTNESS_OVERRIDE_NONE, so the system
        // brightness applies again.
        assertEquals(-1f, lp.screenBrightness, 0f);
    }

    @Test
    public void startAfterRestartIsStoredForBootAndService() throws Exception {
        callApp("setStartAfterRestart", Map.of("on", true));
        // The flag is stored in the "start_after_restart" preferences under the key "on". Each
        // assert uses a default opposite to the expected value, so only a stored value can pass.
        assertTrue(app.getSharedPreferences("start_after_restart", 0).getBoolean("on", false));
        callApp("setStartAfterRestart", Map.of("on", false));
        assertFalse(app.getSharedPreferences("start_after_restart", 0).getBoolean("on", true));
    }

    @Test
    public void startServiceRunsLinkServiceInTheForegroundAndStopServiceStopsIt() throws Exception {
        callApp("startService", Map.of("title", "Watching", "text", "2 devices", "stop", "closed"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LinkService.class.getName(), started.getComponent().getClassName());
        // The service is built by hand from the recorded intent, because Robolectric only records
        // the start and does not run it.
        LinkService service = Robolectric.buildService(LinkService.class, started).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Watching", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 devices", n.extras.getString(Notification.EXTRA_TEXT));
        // The "stop" argument becomes LinkService.stopMessage, the reason that LinkTimeoutTask
        // later sends with stopAll.
        assertEquals("closed", LinkService.stopMessage);

        callApp("stopService", null);
        // stopService is recorded by the shadow application as a stop of LinkService.
        assertEquals(LinkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
