/*
 * Switch listener of the edit-tag screen (mode 1): a changed preselected flag updates Save.
 */
package unnamed;

import android.widget.CompoundButton;

import net.ixvarix.myshare.EditTagActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final EditTagActivity activity;
    public final int mode;

    public CheckedChangeListener(EditTagActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.updateSaveButton();
    }
}
