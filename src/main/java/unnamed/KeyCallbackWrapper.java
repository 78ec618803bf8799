/*
 * Adapts a KeyEventCallback to the KeyListener that ChannelBinding.send calls with the decoded
 * reply.
 */
package unnamed;

import java.util.Map;

/** Turns the Dart side's answer to a key event, {"handled": b}, into onKeyResult(b); no answer
 * is false. */
public final class KeyCallbackWrapper implements KeyListener {
    public final KeyEventCallback callback;

    public KeyCallbackWrapper(KeyEventCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReply(Object reply) {
        // Only Boolean true counts: a missing key, false or a non-boolean value all give false,
        // and a reply that is not a map throws ClassCastException.
        callback.onKeyResult(reply != null && Boolean.TRUE.equals(((Map<?, ?>) reply).get("handled")));
    }
}
