/*
 * Builds an insertion-ordered map from pairs. A repeated key keeps its first position but takes
 * the last value.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapFactory {
    /** Each pair's first is the key; the map keeps their order. */
    public static Map<String, Object> mapOf(ValuePair... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (ValuePair pair : pairs) map.put((String) pair.first, pair.second);
        return map;
    }
}
