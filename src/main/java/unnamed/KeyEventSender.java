/*
 * Only stores the binding it is given; EngineActivity passes it its key-event binding.
 */
package unnamed;

/** Sends key events to the Dart side on its channel. */
public final class KeyEventSender {
    public final ChannelBinding channel;

    public KeyEventSender(ChannelBinding channel) {
        this.channel = channel;
    }
}
