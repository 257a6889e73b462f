/*
 * Keeps a list of strings plus four flags, and setItems replaces the list and resets all four
 * flags together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class ItemSet {
    public ArrayList<String> items = new ArrayList<>();

    public boolean addedFlag;

    public boolean removedFlag;

    public boolean changedFlag;

    public boolean sortedFlag;

    public static void addUnique(ArrayList<String> to, LinkedHashSet<String> seen, ArrayList<String> from) {
        if (from == null || from.isEmpty()) return;
        // Skips nulls and anything already in seen, keeping first-seen order across calls that
        // share the same set.
        for (String s : from) if (s != null && seen.add(s)) to.add(s);
    }

    public final ArrayList<String> setItems(ArrayList<String> _v, boolean _o) {
        ArrayList<String> result;
        // Merging keeps the current items first and then appends new ones, so [a, b] with [b, c]
        // gives [a, b, c]. Otherwise _v is copied as is, nulls and repeats included.
        if (_o) {
            ArrayList<String> v = this.items;

            result = new ArrayList<>();
            LinkedHashSet<String> st = new LinkedHashSet<>();
            addUnique(result, st, v);
            addUnique(result, st, _v);
        } else {
            result = new ArrayList<>(_v);
        }

        items = result;
        changedFlag = false;
        sortedFlag = true;
        removedFlag = false;
        addedFlag = false;
        // Returns a copy, so changes to the result do not affect items.
        return new ArrayList<>(items);
    }
}
