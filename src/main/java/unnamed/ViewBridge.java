/*
 * Every query answers false and the frame and reset calls do nothing, so hasView(5) is false, as
 * it is for any id.
 */
package unnamed;

/** Plain: the platform views' side of the engine. Nothing in this app creates one. */
public final class ViewBridge {
    public PlatformViewsDelegate delegate;
    public AccessibilityHost accessibilityHost;
    public boolean enabled;

    public boolean hasView(int viewId) {
        return false;
    }

    public void onFrameReady(int viewId) {
    }

    public void reset() {
    }
}
