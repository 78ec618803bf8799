package unnamed;

/** Plain: the engine's view. Nothing in this app creates one. */
public final class EngineView {
}
