/*
 * DartRunner calls it for each message on the channel it was registered under; it may throw
 * JSONException.
 */
package unnamed;

import java.nio.ByteBuffer;

import org.json.JSONException;

/** Handles the binary messages that arrive on one channel. */
public interface ViewListener {
    void onMessage(ByteBuffer message, RawReply reply) throws JSONException;
}
