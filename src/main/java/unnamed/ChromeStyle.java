/*
 * An immutable value holding the system bars' colours, icon brightness codes and contrast flags.
 * The boxed fields tell a missing value (null) apart from a given one. The two brightness fields
 * are primitive ints, so 0 is their only way to mark a value as missing.
 */
package unnamed;

/** The system bars' style; a field the Dart side left out is null, or 0 for a brightness. */
public final class ChromeStyle {
    public final Integer statusBarColor;
    /**
     * Unset is 0 here; any other value is a brightness code.
     */
    public final int statusBarIconBrightness;
    public final Boolean systemStatusBarContrastEnforced;
    public final Integer systemNavigationBarColor;
    public final int systemNavigationBarIconBrightness;
    public final Integer systemNavigationBarDividerColor;
    public final Boolean systemNavigationBarContrastEnforced;

    /**
     * Arguments are stored as given, with no null or range check, so each caller decides what a
     * null or a 0 means.
     */
    public ChromeStyle(Integer statusBarColor, int statusBarIconBrightness,
            Boolean systemStatusBarContrastEnforced, Integer systemNavigationBarColor,
            int systemNavigationBarIconBrightness, Integer systemNavigationBarDividerColor,
            Boolean systemNavigationBarContrastEnforced) {
        this.statusBarColor = statusBarColor;
        this.statusBarIconBrightness = statusBarIconBrightness;
        this.systemStatusBarContrastEnforced = systemStatusBarContrastEnforced;
        this.systemNavigationBarColor = systemNavigationBarColor;
        this.systemNavigationBarIconBrightness = systemNavigationBarIconBrightness;
        this.systemNavigationBarDividerColor = systemNavigationBarDividerColor;
        this.systemNavigationBarContrastEnforced = systemNavigationBarContrastEnforced;
    }
}
