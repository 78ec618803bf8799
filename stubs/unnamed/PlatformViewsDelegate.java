/* Stand-in for the Flutter engine's platform-views delegate, to which PlatformChannelHandler
 * forwards the engine's calls. The engine is not part of this project: the calls are taken. */
package unnamed;

public class PlatformViewsDelegate {
    public Object view;

    public void onViewFocus(int viewId) {
    }

    public void dispatchPlatformViewMessage(PlatformViewRequest request) {
    }

    public void onDisplayMetrics(ViewEvent event) {
    }

    public void onPointerScale(int viewId, double scale, double focalX) {
    }

    public void onViewportChanged(int width, int height) {
    }

    public long getPlatformViewTexture(PlatformViewRequest request) {
        return 0;
    }

    public void onViewDisposed(int viewId) {
    }

    public void resizeView(ResizeRequest request, SharedSupport onComplete) {
    }
}
