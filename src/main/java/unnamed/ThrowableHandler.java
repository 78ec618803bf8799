package unnamed;

/** Plain: the supertype of handlers that take a throwable. */
public interface ThrowableHandler {
}
