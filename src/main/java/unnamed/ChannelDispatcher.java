/*
 * A stub handler whose two entry points always give the same answer, whatever kind, owner or
 * message it was given.
 */
package unnamed;

/** Handles flutter/platform, flutter/localization, flutter/processtext and the keyboard's
 * dispatch. Those features are not in this app, so calls answer not implemented and basic
 * messages null. */
public final class ChannelDispatcher implements MethodCallListener {
    public final int kind;
    public Object owner;

    public ChannelDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onMethodCalled(PlatformChannelHandler call, MethodChannelResult result) {
        // notImplemented replies with a null buffer, which the Dart side takes as a missing
        // implementation.
        result.notImplemented();
    }

    public void dispatch(Object message, PlatformChannelHandler reply) {
        // Answers null at once, even for keyboard messages, and ignores the message.
        reply.onReply(null);
    }
}
