/*
 * Selects the server picked in the settings screen's server sheet.
 */
package unnamed;

import net.ixvarix.myshare.PreferencesActivity;

public final class PreferencesCallback {
    public final PreferencesActivity activity;

    public PreferencesCallback(PreferencesActivity activity, int mode) {
        this.activity = activity;
    }

    public void onServerSelected(int index) {
        activity.model.setSelectedServerIndex(index);
        activity.refreshUi();
    }
}
