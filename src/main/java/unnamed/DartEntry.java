/*
 * An immutable pair of strings. DartRunner.runEntrypoint passes both to the engine's JNI when it
 * starts Dart.
 */
package unnamed;

/** A Dart entrypoint: the asset folder that holds the bundle, and the function to run. */
public final class DartEntry {
    public final String assetsDir;
    public final String name;

    public DartEntry(String assetsDir, String name) {
        this.assetsDir = assetsDir;
        this.name = name;
    }
}
