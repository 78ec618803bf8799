/*
 * Starts as an empty HashMap; a later put with the same view type replaces the earlier factory.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Plain: platform view factories by view type. */
public final class ViewFactoryRegistry {
    public final Map<String, Object> factories = new HashMap<>();
}
