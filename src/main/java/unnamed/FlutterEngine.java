/*
 * A holder whose only content is the DartRunner it was built with.
 */
package unnamed;

/** The app's one engine. */
public final class FlutterEngine {
    public final DartRunner dartRunner;

    public FlutterEngine(DartRunner dartRunner) {
        this.dartRunner = dartRunner;
    }
}
