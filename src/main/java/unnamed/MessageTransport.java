/*
 * DartRunner implements it; bindings hold one and use its two calls to send messages and to
 * register handlers for incoming ones by name.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Carries binary messages between the app and the Dart side, by channel name. */
public interface MessageTransport {
    void send(String channel, ByteBuffer message, RawReply reply);

    void setMessageHandler(String channel, ViewListener handler);
}
