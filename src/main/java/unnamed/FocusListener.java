/*
 * Focus listener of the edit-tag path (mode 2): on leaving the field a non-empty path gets a
 * leading and trailing slash, e.g. "music" becomes "/music/".
 */
package unnamed;

import android.view.View;

import net.ixvarix.myshare.EditTagActivity;

public final class FocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final EditTagActivity activity;

    public FocusListener(int mode, EditTagActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        String value = EditTagActivity.textOf(activity.pathInput);
        if (hasFocus || value.isEmpty()) {
            return;
        }
        String normalized = (value.startsWith("/") ? "" : "/") + value + (value.endsWith("/") ? "" : "/");
        if (!normalized.equals(value)) {
            activity.pathInput.setText(normalized);
            activity.pathInput.setSelection(normalized.length());
        }
    }
}
