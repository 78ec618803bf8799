/*
 * Builds on MessageCoder to shape method calls and their answers as JSON envelopes.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

/** JSON method codec: a call is {"method": name, "args": arguments}; a success answer is
 * [result] and an error answer [code, message, details]. */
public class MethodCoder {
    public final MessageCoder messages = new MessageCoder();

    public PlatformChannelHandler decodeMethodCall(ByteBuffer message) {
        // A message that is not a JSON object throws ClassCastException; a missing "method" or
        // "args" key gives null.
        Map<?, ?> call = (Map<?, ?>) messages.decodeMessage(message);
        return new PlatformChannelHandler((String) call.get("method"), call.get("args"));
    }

    public ByteBuffer encodeMethodCall(PlatformChannelHandler call) {
        // mapOf keeps insertion order, so the JSON always lists "method" before "args".
        return messages.encodeMessage(MapFactory.mapOf(
                new ValuePair("method", call.data), new ValuePair("args", call.extra)));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        // Even success(null) produces a non-null buffer, [null], which keeps it apart from not
        // implemented.
        return messages.encodeMessage(Arrays.asList(result));
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return messages.encodeMessage(Arrays.asList(code, message, details));
    }

    /** The error answer for a handler that threw. */
    public ByteBuffer encodeFailure(String message, String stackTrace) {
        // The code is always "error", and the stack trace goes into the details slot.
        return encodeErrorEnvelope("error", message, stackTrace);
    }
}
