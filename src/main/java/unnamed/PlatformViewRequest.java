/*
 * A mutable holder for the view type, which is null until set.
 */
package unnamed;

/** Plain: the engine's request about a platform view. */
public final class PlatformViewRequest {
    public String viewType;
}
