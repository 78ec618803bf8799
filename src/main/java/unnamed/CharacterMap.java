/*
 * Maps a code point straight to a char by a narrowing cast.
 */
package unnamed;

/** The character that a key event's code point stands for. */
public final class CharacterMap {
    public Character characterFor(int codePoint) {
        return (char) codePoint;
    }
}
