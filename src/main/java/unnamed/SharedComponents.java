package unnamed;

/** Plain: the engine's shared components. Nothing in this app creates them. */
public final class SharedComponents {
}
