/*
 * Back on the settings screen: with unsaved changes it asks whether to discard them (the
 * "discard_changes" dialog), else it leaves the screen.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;

import net.ixvarix.myshare.PreferencesActivity;
import net.ixvarix.myshare.R;

public final class StateObserver extends OnBackPressedCallback {
    public final PreferencesActivity activity;

    public StateObserver(PreferencesActivity activity, int action) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        ServerPrefsModel model = activity.model;
        if (model.hasChanges() || !model.getChangedServers().isEmpty()) {
            ConfirmDialog.newInstance(activity.getString(R.string.tagDiscardChangesTitle),
                    activity.getString(R.string.preftextDiscardChangesMessage),
                    activity.getString(R.string.preftextDiscard),
                    activity.getString(R.string.textCancel)).show(activity.getSupportFragmentManager(), "discard_changes");
        } else {
            activity.finish();
        }
    }
}
