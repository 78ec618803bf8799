/*
 * selectView stores the id boxed, and reset puts it back to null, which is also its starting
 * value; the other fields are plain references.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

/** Plain: keeps the platform view that the engine's last call was about. Nothing in this app
 * creates one. */
public final class ViewRouter {
    public ViewRouter owner;
    public Object controller;
    public ViewFactoryRegistry registry;
    public FlutterJNI jni;
    public AccessibilityHost accessibilityHost;
    public Integer selectedViewId;

    public void selectView(int viewId) {
        selectedViewId = viewId;
    }

    public void reset() {
        selectedViewId = null;
    }
}
