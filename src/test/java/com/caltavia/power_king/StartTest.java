/*
 * Launches MainActivity under Robolectric against a recording engine, then checks three things:
 * the Dart entrypoint runs, it runs only once across two launches, and calls that no handler takes
 * come back null.
 */
package com.caltavia.power_king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchRunsMainAndAnswersTheAppChannel() throws Exception {
        AppTestSupport.RecordingJni jni = AppTestSupport.freshEngine();
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(AppGlobals.engine.dartRunner.running);
        // The recorder keeps one entry per run, so this single-element list also proves the count
        // is one before the second launch.
        assertEquals("[flutter_assets/main]", jni.entrypoints.toString());
        // A second launch finds the entrypoint running and does not run it again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, jni.entrypoints.size());
        // An unknown method on the app channel and a channel with no handler must both yield null
        // rather than throw.
        assertNull(AppTestSupport.callApp("noSuchMethod", null));
        assertNull(AppTestSupport.call("no/such/channel", "x", null));
    }
}
