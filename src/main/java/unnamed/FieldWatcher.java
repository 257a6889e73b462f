/*
 * Text watcher of the tag screens: runs the given action after each edit, or by mode, 1 the
 * edit-tag path (save button and a new search) and 0 the edit-tag label (save button).
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.ixvarix.myshare.EditTagActivity;

public final class FieldWatcher implements TextWatcher {
    public final int mode;
    public final Object target;

    public FieldWatcher(Runnable action) {
        this(-1, action);
    }

    public FieldWatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 1:
                EditTagActivity activity = ((TagEditCallback) target).activity;
                activity.updateSaveButton();
                activity.searchController.search(true);
                return;
            case 0:
                ((EditTagActivity) target).updateSaveButton();
                return;
            default:
                ((Runnable) target).run();
        }
    }
}
