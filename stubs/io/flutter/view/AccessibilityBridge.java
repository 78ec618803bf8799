/* Stand-in for the Flutter engine's accessibility bridge, which this app only passes along. */
package io.flutter.view;

public class AccessibilityBridge {
}
