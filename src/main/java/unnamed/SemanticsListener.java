/*
 * A single callback that turns semantics on or off for its implementer.
 */
package unnamed;

public interface SemanticsListener {
    void setSemanticsEnabled(boolean enabled);
}
