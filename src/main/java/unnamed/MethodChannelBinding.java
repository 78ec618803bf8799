/*
 * Pairs a channel name with a method codec. invoke encodes a call and sends it on the transport,
 * and setHandler registers an incoming handler under the same name, which is how both directions
 * meet on one channel.
 */
package unnamed;

/** A named method channel over a transport. */
public final class MethodChannelBinding {
    public final MessageTransport transport;
    public final String name;
    public final MethodCoder codec;

    public MethodChannelBinding(MessageTransport transport, String name, MethodCoder codec) {
        this.transport = transport;
        this.name = name;
        this.codec = codec;
    }

    /** Incoming calls are decoded by a kind-9 handler, which reaches onMessage's default branch. */
    public void setHandler(MethodCallListener handler) {
        transport.setMessageHandler(name, new PlatformChannelHandler(9, this, handler));
    }

    public void invoke(String method, Object args, RawReply reply) {
        // The method and arguments are packed into a handler object and then encoded as {"method":
        // ..., "args": ...}.
        transport.send(name, codec.encodeMethodCall(new PlatformChannelHandler(method, args)), reply);
    }
}
