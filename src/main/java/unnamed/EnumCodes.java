/*
 * Represents enum values as 1-based ints. This leaves 0 free, and brightnessOf returns 0 for an
 * unknown name. For example, values(3) gives {1, 2, 3} and ordinal(3) gives 2.
 */
package unnamed;

/** Enum values kept as codes 1..n. */
public final class EnumCodes {
    public static int[] values(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) codes[i] = i + 1;
        return codes;
    }

    public static int ordinal(int code) {
        return code - 1;
    }

    /** 1 for "Brightness.light", 2 for "Brightness.dark"; an unknown name gives 0. */
    public static int brightnessOf(String name) {
        if ("Brightness.light".equals(name)) return 1;
        if ("Brightness.dark".equals(name)) return 2;
        // An unknown name only logs a warning and does not throw.
        SharedSupport.noSuchValue("No such Brightness: ", name);
        return 0;
    }
}
