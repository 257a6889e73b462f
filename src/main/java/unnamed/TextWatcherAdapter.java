/*
 * Hands a settings field's edits to its callback, but not the texts that refreshUi fills in from
 * the model; then updates the save button.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.ixvarix.myshare.PreferencesActivity;

public final class TextWatcherAdapter implements TextWatcher {
    public final PreferencesActivity activity;
    public final TextChangeCallback callback;

    public TextWatcherAdapter(PreferencesActivity activity, TextChangeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.updatingUi) {
            return;
        }
        callback.onTextChanged(s.toString());
        activity.updateSaveButton();
    }
}
