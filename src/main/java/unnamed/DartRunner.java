/*
 * Implements MessageTransport over FlutterJNI. Outgoing messages go straight to the engine, and
 * incoming ones are looked up by channel name in a map that setMessageHandler fills. The running
 * flag turns true once an entrypoint has been started, and EngineActivity checks it so that Dart
 * is not started twice on a shared engine.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/** Runs the Dart entrypoint and routes the platform messages between the app and the Dart side. */
public final class DartRunner implements MessageTransport {
    public final FlutterJNI jni;
    public boolean running;
    public final Map<String, ViewListener> handlers = new HashMap<>();

    public DartRunner(FlutterJNI jni) {
        this.jni = jni;
    }

    public void runEntrypoint(DartEntry entry, List<String> args) {
        jni.runBundleAndSnapshotFromLibrary(entry.assetsDir, entry.name);
        // Set only after the JNI call returns, so a call that throws leaves it false.
        running = true;
    }

    @Override
    public void send(String channel, ByteBuffer message, RawReply reply) {
        jni.dispatchPlatformMessage(channel, message);
    }

    @Override
    public void setMessageHandler(String channel, ViewListener handler) {
        // A later handler for the same channel replaces the earlier one.
        handlers.put(channel, handler);
    }

    /** The engine's call for a message from the Dart side; a channel without a handler answers
     * null. */
    public void handleMessageFromDart(String channel, ByteBuffer message, RawReply reply) throws JSONException {
        ViewListener handler = handlers.get(channel);
        // Channels nobody registered still get a reply, so the Dart sender's request completes
        // with null instead of waiting.
        if (handler == null) reply.reply(null);
        else handler.onMessage(message, reply);
    }
}
