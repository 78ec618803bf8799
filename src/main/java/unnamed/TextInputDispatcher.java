/*
 * Keeps the kind and owner it was built with but ignores both, and answers every call through
 * notImplemented, which sends a null reply.
 */
package unnamed;

/** Handles flutter/textinput. Text input is not in this app, so calls answer not implemented. */
public final class TextInputDispatcher implements MethodCallListener {
    public final int kind;
    public final Object owner;

    public TextInputDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onMethodCalled(PlatformChannelHandler call, MethodChannelResult result) {
        result.notImplemented();
    }
}
