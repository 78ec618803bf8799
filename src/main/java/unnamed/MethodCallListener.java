/*
 * MethodChannelBinding.setHandler takes one, and answers go out through the given
 * MethodChannelResult.
 */
package unnamed;

/** Handles one decoded method call; the call holds the method name in data and the arguments in
 * extra. */
public interface MethodCallListener {
    void onMethodCalled(PlatformChannelHandler call, MethodChannelResult result);
}
