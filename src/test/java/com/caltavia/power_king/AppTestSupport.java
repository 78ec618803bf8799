/*
 * Stands in for the Flutter engine in the Robolectric tests by extending FlutterJNI to record
 * entrypoint runs and decoded outgoing messages, and lets a test deliver method calls from the
 * Dart side. freshEngine must run first in each test: it resets the app's shared statics and
 * attaches a new RecordingJni. send, call and callApp then encode a method call with
 * ChannelConfig.CODEC and push it into AppGlobals.engine.dartRunner, with a Reply decoding
 * whatever comes back.
 */
package com.caltavia.power_king;

import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppGlobals;
import unnamed.ChannelConfig;
import unnamed.EngineLoader;
import unnamed.PlatformChannelHandler;
import unnamed.RawReply;

/** Plays the engine's part for the tests: records what the app sends to the Dart side and
 * delivers calls from it. */
final class AppTestSupport {
    /** Each entrypoint run and each message sent to the Dart side, as "channel" and decoded value. */
    static final class RecordingJni extends FlutterJNI {
        final List<String> entrypoints = new ArrayList<>();
        final List<Object[]> sent = new ArrayList<>();

        @Override
        public void runBundleAndSnapshotFromLibrary(String bundlePath, String entrypoint) {
            // Joined with a slash so a test can compare against "flutter_assets/main".
            entrypoints.add(bundlePath + "/" + entrypoint);
        }

        @Override
        public void dispatchPlatformMessage(String channel, ByteBuffer message) {
            // Decoded with the message codec, so a method call is stored as a map, for example
            // {method=stopAll, args=null}.
            sent.add(new Object[] {channel, ChannelConfig.CODEC.messages.decodeMessage(message)});
        }
    }

    /** Clears the app's statics, which live as long as the test run, and attaches a new recorder. */
    static RecordingJni freshEngine() {
        AppGlobals.engine = null;
        AppGlobals.channel = null;
        AppGlobals.pendingLink = null;
        AppGlobals.keepScreenOn = false;
        AppGlobals.screenBrightness = -1f;
        LinkService.instance = null;
        LinkService.stopMessage = null;
        PlatformChannelHandler.instance = null;
        RecordingJni jni = new RecordingJni();
        ((EngineLoader) PlatformChannelHandler.getInstance().data).jni = jni;
        return jni;
    }

    /** The decoded answer: [result] on success, [code, message, details] on error, null when
     * not implemented. */
    static final class Reply implements RawReply {
        boolean replied;
        Object answer;

        @Override
        public void reply(ByteBuffer reply) {
            replied = true;
            answer = ChannelConfig.CODEC.messages.decodeMessage(reply);
        }
    }

    /** Delivers a method call from the Dart side. */
    static Reply send(String channel, String method, Object args) throws Exception {
        Reply reply = new Reply();
        AppGlobals.engine.dartRunner.handleMessageFromDart(channel,
                ChannelConfig.CODEC.encodeMethodCall(new PlatformChannelHandler(method, args)), reply);
        return reply;
    }

    /**
     * Requires the reply to have arrived before handleMessageFromDart returns, so a handler that
     * answers later fails here rather than returning null.
     */
    static Object call(String channel, String method, Object args) throws Exception {
        Reply reply = send(channel, method, args);
        assertTrue(reply.replied);
        return reply.answer;
    }

    static Object callApp(String method, Object args) throws Exception {
        // Targets the channel on which LinkServiceTest sees stopAll being sent.
        return call("com.caltavia.power_king/app", method, args);
    }
}
