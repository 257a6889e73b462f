/*
 * The selected server's switches: 0 prefer the EXIF date, 1 preselect this server, 2 tag
 * suggestions (which also shows or hides the tag-search path).
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import net.ixvarix.myshare.PreferencesActivity;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final PreferencesActivity activity;
    public final int toggle;

    public ToggleListener(PreferencesActivity activity, int toggle) {
        this.activity = activity;
        this.toggle = toggle;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (activity.updatingUi) {
            return;
        }
        ServerPrefsModel model = activity.model;
        int selected = model.getSelectedServerIndex();
        if (toggle == 0) {
            model.setPreferExif(selected, checked);
        } else if (toggle == 1) {
            // Unchecking the preselected server falls back to the first one.
            model.setPreselectedIndex(checked ? selected : 0);
        } else {
            model.setPreferTagSuggestions(selected, checked);
            activity.tagSuggestionsPathLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
        activity.updateSaveButton();
    }
}
