/*
 * The share screen's display mode as a filter index (0 favourites, 1 last used, 2 selected).
 */
package unnamed;

public final class StringUtils {
    public static int displayModeIndex(int displayMode) {
        return displayMode - 1;
    }
}
