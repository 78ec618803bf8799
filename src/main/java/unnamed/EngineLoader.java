/*
 * Mutable engine settings plus a synchronized one-shot initialiser that fills appInfo with the
 * asset folder name. AppGlobals.getEngine calls ensureInitialized before it builds the engine, and
 * EngineActivity then reads appInfo to find the bundle.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

/** The engine's settings and its one-time initialisation. */
public final class EngineLoader {
    public boolean enabled;
    public boolean ready;
    public FlutterJNI jni;
    public ExecutorService executor;
    public boolean initialized;
    public AppInfo appInfo;

    /** Where the app's Dart bundle lies. */
    public static final class AppInfo {
        public final String assetsDir;

        AppInfo(String assetsDir) {
            this.assetsDir = assetsDir;
        }
    }

    public synchronized void ensureInitialized() {
        // Later calls return at once, so appInfo stays the first instance created.
        if (initialized) return;
        appInfo = new AppInfo("flutter_assets");
        initialized = true;
    }
}
