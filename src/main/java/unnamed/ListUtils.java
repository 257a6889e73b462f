/*
 * Index clamping and the share screen's tag orders: last used first, or by name.
 */
package unnamed;

import java.util.Comparator;

public final class ListUtils {
    public static final Comparator<TagItem> BY_USAGE = (a, b) -> Long.compare(
            b.lastUsed != null ? b.lastUsed : 0L, a.lastUsed != null ? a.lastUsed : 0L);
    public static final Comparator<TagItem> BY_NAME = Comparator.comparing(
            (TagItem item) -> item.label != null && !item.label.isEmpty() ? item.label : item.value, String.CASE_INSENSITIVE_ORDER);

    // An index within 0 to count - 1, 0 when there is nothing.
    public static int clampIndex(int index, int count) {
        return count <= 0 ? 0 : Math.max(0, Math.min(index, count - 1));
    }
}
