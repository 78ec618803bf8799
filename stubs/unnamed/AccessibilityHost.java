/* Stand-in for the Flutter engine's accessibility host, which holds the accessibility bridge. */
package unnamed;

public class AccessibilityHost {
    public io.flutter.view.AccessibilityBridge bridge;
}
