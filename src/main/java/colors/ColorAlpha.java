/*
 * Replaces the top byte of a packed ARGB int and keeps its red, green and blue bytes.
 */
package colors;

/**
 * Alpha changes on packed ARGB colours.
 */
public final class ColorAlpha {

    private ColorAlpha() {
    }

    /**
     * The colour with its alpha replaced by the given value, 0 (clear) to 255 (opaque).
     */
    public static int withAlpha(int color, int alpha) {
        // Alpha is masked to eight bits first, so 300 becomes 44 and -1 becomes 255. For example,
        // withAlpha(0xFF123456, 0x80) gives 0x80123456.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
