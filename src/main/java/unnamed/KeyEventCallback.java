/*
 * A functional interface, so a lambda such as EngineActivity's empty one can implement it.
 */
package unnamed;

/** Told whether a responder handled a key event. */
public interface KeyEventCallback {
    void onKeyResult(boolean handled);
}
