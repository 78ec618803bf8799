/*
 * The request and event types these calls take carry only a view type or a view id. resizeView
 * reports completion through the SharedSupport it is given, and hasView and isSurfaceControlActive
 * are the only calls that answer.
 */
package unnamed;

/** The engine's calls about platform views and the frame. */
public interface PlatformViewListener {
    void onViewFocus(int viewId);

    void reset();

    void dispatchPlatformViewMessage(PlatformViewRequest request);

    void onDisplayMetrics(ViewEvent event);

    void onPointerScale(int viewId, double scale, double focalX);

    void onViewportChanged(int width, int height);

    boolean hasView(int viewId);

    void createPlatformView(PlatformViewRequest request);

    long getPlatformViewTexture(PlatformViewRequest request);

    void onViewDisposed(int viewId);

    void resizeView(ResizeRequest request, SharedSupport onComplete);

    void onFrameReady(int viewId);

    boolean isSurfaceControlActive();
}
