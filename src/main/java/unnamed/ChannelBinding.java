/*
 * Binds a channel name and a JSON message codec to a transport. Outgoing messages are encoded, and
 * the raw answer is decoded before it reaches a KeyListener.
 */
package unnamed;

/** A named basic message channel. contents holds what its users keep with it: the keyboard's
 * responders, or the settings queue. */
public final class ChannelBinding {
    public final MessageTransport transport;
    public final String name;
    public final MessageCoder codec;
    public Object contents;

    public ChannelBinding(MessageTransport transport, String name, MessageCoder codec) {
        this.transport = transport;
        this.name = name;
        this.codec = codec;
    }

    /** The answer, decoded, goes to the reply's onReply. */
    public void send(Object message, KeyListener reply) {
        // With a null reply no callback is passed on, so nothing is decoded. Otherwise the raw
        // answer is decoded with this same codec before onReply sees it.
        transport.send(name, codec.encodeMessage(message),
                reply == null ? null : answer -> reply.onReply(codec.decodeMessage(answer)));
    }
}
