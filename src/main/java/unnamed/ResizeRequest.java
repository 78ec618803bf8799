/*
 * A mutable holder for a view id, 0 until set.
 */
package unnamed;

/** Plain: a platform view's resize request. */
public final class ResizeRequest {
    public int viewId;
}
