/* Stand-in for the Flutter engine's native bridge. The engine is not part of this project and no
 * Dart code runs here: the calls are taken and nothing answers. */
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;

public class FlutterJNI {
    public FlutterJNI() {
    }

    public boolean IsSurfaceControlEnabled() {
        return false;
    }

    public void runBundleAndSnapshotFromLibrary(String bundlePath, String entrypoint) {
    }

    public void dispatchPlatformMessage(String channel, ByteBuffer message) {
    }
}
