/*
 * Pairs a view with a map of named values and compares instances by view identity and map
 * contents.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public final class TransitionValues {
    public final View view;
    public final HashMap<String, Object> values;
    public final ArrayList orderedKeys;

    public TransitionValues(View view) {
        this.values = new HashMap<>();
        this.orderedKeys = new ArrayList<>();
        this.view = view;
    }

    @Override
    public final boolean equals(Object _v) {
        if (_v instanceof TransitionValues v) {
            // The view is compared by reference and orderedKeys is ignored, so two instances with
            // equal maps but different views are not equal.
            boolean equals = view == v.view && values.equals(v.values);
            return equals;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Built from the same two parts equals compares, so equal instances hash alike.
        return values.hashCode() + (view.hashCode() * 31);
    }

    @Override
    public final String toString() {
        String result = "TransitionValues@" + Integer.toHexString(this.hashCode()) + ":\n";
        result = result + "    view = " + this.view + "\n";
        result = result.concat("    values:");

        // Prints each entry as key: value on its own indented line, in the map's iteration order.
        for (String key : values.keySet()) {
            result = result + "    " + key + ": " + values.get(key) + "\n";
        }

        return result;
    }
}
