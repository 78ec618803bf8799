/*
 * Receives the encoded answer buffer; DartRunner passes null for a channel without a handler.
 */
package unnamed;

import java.nio.ByteBuffer;

/** The answer to one binary message; null means no answer. */
public interface RawReply {
    void reply(ByteBuffer reply);
}
