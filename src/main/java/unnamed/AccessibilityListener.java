/*
 * A single callback that hands a Flutter AccessibilityBridge to whatever implements it.
 */
package unnamed;

public interface AccessibilityListener {
    void setAccessibilityDelegate(io.flutter.view.AccessibilityBridge accessibilityBridge);
}
