/*
 * Header buttons of the edit-tag screen: mode 0 goes back (asking first when something changed),
 * mode 1 returns the tag's index, path, label and preselected flag to the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.ixvarix.myshare.EditTagActivity;

public final class ClickHandler implements View.OnClickListener {
    public final EditTagActivity activity;
    public final int mode;

    public ClickHandler(EditTagActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            activity.getOnBackPressedDispatcher().onBackPressed();
            return;
        }
        Intent result = new Intent();
        result.putExtra("extraTagIndex", activity.tagIndex);
        result.putExtra("extraTagValue", EditTagActivity.textOf(activity.pathInput).trim());
        result.putExtra("extraTagLabel", EditTagActivity.textOf(activity.customNameInput).trim());
        result.putExtra("extraTagSelected", activity.preselectedSwitch.isChecked());
        result.putExtra("extraServerIndex", activity.serverIndex);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
