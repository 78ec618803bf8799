/*
 * ChannelBinding.send calls onReply with the answer already decoded by its codec.
 */
package unnamed;

/** Receives the decoded answer to a message sent on a basic channel. */
public interface KeyListener {
    void onReply(Object reply);
}
