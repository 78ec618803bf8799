/*
 * One static MethodCoder, shared by every binding that uses CODEC, plus an instance that holds one
 * int.
 */
package unnamed;

/** Holds the one method codec that every channel uses. */
public final class ChannelConfig {
    public static final MethodCoder CODEC = new MethodCoder();

    public final int number;

    public ChannelConfig(int number) {
        this.number = number;
    }
}
