/*
 * Back handling of the edit-tag (mode 0) and favourites (mode 1) screens: with unsaved changes
 * it asks to discard them, otherwise the screen closes.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.ixvarix.myshare.EditTagActivity;
import net.ixvarix.myshare.FavouritesTagsActivity;
import net.ixvarix.myshare.R;

/**
 * Intercepts every back press while enabled and chooses by mode whether to ask first: mode 0 asks
 * when the edit-tag screen reports changes, mode 1 when the favourites' saved tags differ from the
 * current ones; otherwise the activity finishes.
 */
public final class BackPressHandler extends OnBackPressedCallback {
    public final BaseActivity activity;
    public final int mode;

    public BackPressHandler(BaseActivity activity, int mode) {
        // Enabled from the start, so the dispatcher routes back presses here.
        super(true);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void handleOnBackPressed() {
        // The cast is reached only in mode 0, so that mode needs an EditTagActivity.
        if (mode == 0 && ((EditTagActivity) activity).hasChanges()) {
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.tagDiscardChangesTitle)
                    .setMessage(R.string.preftextDiscardChangesMessage)
                    .setPositiveButton(R.string.preftextDiscard, new DialogClickListener(0, activity))
                    .setNegativeButton(R.string.textCancel, null)
                    .show();
            // Keeps the screen open; closing is left to the dialog's Discard button.
            return;
        }
        if (mode == 1) {
            FavouritesTagsActivity favourites = (FavouritesTagsActivity) activity;
            if (!favourites.savedTags.equals(favourites.tags)) {
                favourites.showDiscardDialog();
                return;
            }
        }
        activity.finish();
    }
}
