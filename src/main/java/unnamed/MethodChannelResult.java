/*
 * Each of the three answers sends one reply through the raw reply. success and error encode with
 * the codec of the binding held in the incoming handler's extra field.
 */
package unnamed;

/** Answers one incoming method call, encoded with the codec of the channel it came on. */
public final class MethodChannelResult {
    public final int kind;
    public final PlatformChannelHandler incoming;
    public final RawReply reply;

    public MethodChannelResult(int kind, PlatformChannelHandler incoming, RawReply reply) {
        this.kind = kind;
        this.incoming = incoming;
        this.reply = reply;
    }

    private MethodCoder codec() {
        return ((MethodChannelBinding) incoming.extra).codec;
    }

    public void success(Object result) {
        reply.reply(codec().encodeSuccessEnvelope(result));
    }

    public void error(String code, String message, Object details) {
        reply.reply(codec().encodeErrorEnvelope(code, message, details));
    }

    public void notImplemented() {
        // A null reply signals a missing implementation. It differs from success(null), which
        // sends the encoded list [null].
        reply.reply(null);
    }
}
