/*
 * The user (field 0) or password (field 1) field of server index.
 */
package unnamed;

import net.ixvarix.myshare.PreferencesActivity;

public final class ServerFieldWatcher implements TextChangeCallback {
    public final PreferencesActivity activity;
    public final int index;
    public final int field;

    public ServerFieldWatcher(PreferencesActivity activity, int index, int field) {
        this.activity = activity;
        this.index = index;
        this.field = field;
    }

    @Override
    public void onTextChanged(String text) {
        if (field == 0) {
            activity.model.setUsername(index, text);
        } else {
            activity.model.setPassword(text, index);
        }
    }
}
