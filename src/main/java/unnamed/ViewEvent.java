/*
 * A mutable holder for a view id, 0 until set.
 */
package unnamed;

/** Plain: a platform view's display metrics event. */
public final class ViewEvent {
    public int viewId;
}
