/*
 * Drives LinkService and BootReceiver under Robolectric. The tests cover starting after boot or an
 * app update as set by the "start_after_restart" preference, the foreground notification, the wake
 * lock, the single run of main, the swipe and stop actions, the one-hour timeout that sends
 * stopAll, and the static instance bookkeeping. Every test starts from freshEngine, so
 * AppGlobals.channel, LinkService.instance and stopMessage begin null. Tests that need the Dart
 * channel call AppGlobals.getEngine first, and results are read from the recorder's entrypoints
 * and sent messages.
 */
package com.caltavia.power_king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class LinkServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppTestSupport.RecordingJni jni;

    @Before
    public void reset() {
        // LinkService and AppGlobals statics survive between tests in one run, so they are cleared
        // and a new recorder attached before each test.
        jni = AppTestSupport.freshEngine();
    }

    private void setStartAfterRestart(boolean on) {
        // commit writes synchronously, so the receiver or service called next sees the value.
        app.getSharedPreferences("start_after_restart", 0).edit().putBoolean("on", on).commit();
    }

    private static Intent action(String name) {
        // Actions carry the package prefix, for example
        // "com.caltavia.power_king.START_AFTER_RESTART".
        return new Intent(RuntimeEnvironment.getApplication(), LinkService.class).setAction("com.caltavia.power_king." + name);
    }

    private String lastSent() {
        Object[] sent = jni.sent.get(jni.sent.size() - 1);
        // Gives "channel decodedValue", for example "com.caltavia.power_king/app {method=stopAll,
        // args=null}".
        return sent[0] + " " + sent[1];
    }

    @Test
    public void bootOrUpdateStartsTheServiceOnlyWhenTheSettingIsOn() {
        setStartAfterRestart(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so it must be idled before the started
        // service can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.caltavia.power_king.START_AFTER_RESTART", shadowOf(app).getNextStartedService().getAction());
        // The "link" notification channel already exists on this boot path.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("link"));

        // A package update starts the service just as boot does.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNotNull(shadowOf(app).getNextStartedService());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        new BootReceiver().onReceive(app, new Intent());
        setStartAfterRestart(false);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService removes what it returns, so null here shows that screen-on, an
        // intent without an action, and boot with the setting off each started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void restartGoesForegroundHoldsTheWakeLockAndRunsMain() {
        setStartAfterRestart(true);
        ServiceController<LinkService> controller = Robolectric.buildService(LinkService.class).create();
        LinkService service = controller.get();
        // A restart with the setting on is sticky, goes foreground, takes the wake lock, schedules
        // timeoutTask and runs main.
        assertEquals(Service.START_STICKY, service.onStartCommand(action("START_AFTER_RESTART"), 0, 1));
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_reading), n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(service.handler.hasCallbacks(service.timeoutTask));
        assertEquals("[flutter_assets/main]", jni.entrypoints.toString());
        assertTrue(LinkService.isRunning);
        // A sticky redelivery finds main running.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
        assertEquals(1, jni.entrypoints.size());

        // Destroying releases the wake lock and clears both isRunning and instance.
        controller.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(LinkService.isRunning);
        assertNull(LinkService.instance);
    }

    @Test
    public void restartWithTheSettingOffStops() {
        LinkService service = Robolectric.buildService(LinkService.class).create().get();
        // The preference is never set in this test, so it reads as off. The service then stops
        // itself, returns not sticky and posts no notification.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(action("START_AFTER_RESTART"), 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void notificationOpensTheAppAndItsSwipeAndStopReachTheService() {
        // A plain start carries the notification's title and text, and its "stop" extra is kept in
        // LinkService.stopMessage.
        Intent start = new Intent(app, LinkService.class).putExtra("title", "T").putExtra("text", "X").putExtra("stop", "why");
        LinkService service = Robolectric.buildService(LinkService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(start, 0, 1));
        assertEquals("why", LinkService.stopMessage);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        Intent swiped = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals(app.getString(R.string.notification_stop), n.actions[0].title);
        Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();

        // Feeding the saved pending intents back into onStartCommand plays the system delivering
        // the swipe and the stop tap.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(swiped, 0, 2));
        assertTrue(LinkService.notificationSwiped);
        // Stop with a channel to the Dart side asks it to stop everything.
        AppGlobals.getEngine(app);
        service.onStartCommand(stop, 0, 3);
        // The stop action sends stopAll with null args, while the timeout passes stopMessage.
        assertEquals("com.caltavia.power_king/app {method=stopAll, args=null}", lastSent());
        // Without one, the service stops.
        AppGlobals.channel = null;
        service.onStartCommand(stop, 0, 4);
        // With no channel, the stop action leads to the service being stopped instead.
        assertEquals(LinkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void timeoutSendsStopAllAnHourAfterTheLatestStart() {
        AppGlobals.getEngine(app);
        Intent start = new Intent(app, LinkService.class).putExtra("stop", "an hour passed");
        // startCommand delivers the intent given to buildService each time, so the second start at
        // 30 minutes carries the same "stop" extra.
        ServiceController<LinkService> controller = Robolectric.buildService(LinkService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        controller.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        // At 61 minutes nothing has been sent, because the second start moved the timeout to an
        // hour after it.
        assertTrue(jni.sent.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // By 91 minutes the rescheduled timeout has fired, passing the stop extra as args.
        assertEquals("com.caltavia.power_king/app {method=stopAll, args=an hour passed}", lastSent());

        AppGlobals.channel = null;
        controller.startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // Without a channel, the timeout stops the service itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void destroyingAnOlderServiceKeepsTheNewerInstance() {
        ServiceController<LinkService> older = Robolectric.buildService(LinkService.class).create().startCommand(0, 1);
        LinkService newer = Robolectric.buildService(LinkService.class).create().startCommand(0, 1).get();
        older.destroy();
        // Destroying the older service must not clear instance, which now points at the newer one.
        assertSame(newer, LinkService.instance);
    }
}
