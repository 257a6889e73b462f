/*
 * The settings screen's handle for changes that come from outside the fields: the server selector
 * button's swipes (which read the activity from it) and the fields of a deep link, each applied
 * as a FieldUpdate or BoolFieldUpdate.
 */
package unnamed;

import net.ixvarix.myshare.PreferencesActivity;

public final class ServerSwipeListener {
    public final PreferencesActivity activity;

    public ServerSwipeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    public void applyUpdate(int index, Runnable update) {
        update.run();
    }
}
