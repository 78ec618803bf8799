/*
 * Converts between Java objects and UTF-8 JSON bytes with org.json. Encoding walks maps and
 * collections into JSONObject and JSONArray and passes anything else to JSONObject.wrap. Decoding
 * reads one value and turns it back into maps, lists and scalars. Null passes through both ways as
 * a null buffer, and bad input surfaces as IllegalArgumentException.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** JSON message codec: a message is one UTF-8 JSON value. */
public class MessageCoder {
    public ByteBuffer encodeMessage(Object message) {
        // A null message becomes a null buffer, not the JSON text null.
        if (message == null) return null;
        try {
            Object wrapped = toJson(message);
            // A top-level string needs quoting by hand, because String.valueOf would give bare
            // text that is not JSON: the message hi is sent as "hi", quotes included.
            String json = wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
            return ByteBuffer.wrap(json.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not encodable as JSON", e);
        }
    }

    /** JSON keys are strings, so map keys such as the keyboard's scan codes are written as text. */
    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) array.put(toJson(item));
            return array;
        }
        // wrap turns a null inside a map or list into JSONObject.NULL, so it is written as null.
        return JSONObject.wrap(value);
    }

    /** Gives objects as Map, arrays as List, then String, number or boolean. */
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) return null;
        // Reads from position to limit and moves the position to the limit, so the same buffer
        // decodes only once unless it is rewound.
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            // nextValue reads only the first JSON value in the text.
            return toJava(new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
            return list;
        }
        // JSON null inside objects and arrays comes back as Java null; other scalars come back as
        // the tokenizer produced them.
        return value == JSONObject.NULL ? null : value;
    }
}
