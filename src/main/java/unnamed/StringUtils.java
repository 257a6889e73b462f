/*
 * Small string helpers: a text with a number, and the share screen's display mode as a filter
 * index (0 favourites, 1 last used, 2 selected).
 */
package unnamed;

public final class StringUtils {
    public static String concat(String text, int number) {
        return text + number;
    }

    public static int displayModeIndex(int displayMode) {
        return displayMode - 1;
    }
}
