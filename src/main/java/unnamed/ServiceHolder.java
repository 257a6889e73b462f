/*
 * The system's answer to a permission request of the share screen (mode 27): the dialog is done
 * and the answer goes to the screen's result live data.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;

import net.ixvarix.myshare.MyShareTagActivity;

public final class ServiceHolder implements ActivityResultCallback<Boolean> {
    public final int mode;
    public final MyShareTagActivity activity;

    public ServiceHolder(int mode, MyShareTagActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        activity.permissionHelper.dialogShown = false;
        activity.resultLiveData().setValue(granted);
    }
}
