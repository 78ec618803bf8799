/*
 * A mutable holder with one public int id, which starts at 0.
 */
package unnamed;

/** Plain: one generation of the settings sent to the Dart side. */
public final class ConfigGeneration {
    public int id;
}
