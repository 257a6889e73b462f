/*
 * The selected server's post path (field 0) or tag-search path (field 1).
 */
package unnamed;

import net.ixvarix.myshare.PreferencesActivity;

public final class PathTextListener implements TextChangeCallback {
    public final PreferencesActivity activity;
    public final int field;

    public PathTextListener(PreferencesActivity activity, int field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void onTextChanged(String text) {
        int selected = activity.model.getSelectedServerIndex();
        if (field == 0) {
            activity.model.setPostDocPath(selected, text);
        } else {
            activity.model.setTagSuggestionsPath(selected, text);
        }
    }
}
