/*
 * Adds a test for whether a throwable matches to ThrowableHandler.
 */
package unnamed;

public interface ExceptionMatcher extends ThrowableHandler {
    boolean matches(Throwable th);
}
