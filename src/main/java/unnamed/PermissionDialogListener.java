/*
 * The other buttons of the permission dialogs: mode 0 opens the app's notification settings,
 * mode 2 the app's settings page, mode 1 cancels. Each ends the pending send, so Send can be
 * pressed again.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import net.ixvarix.myshare.MyShareTagActivity;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final PermissionHelper helper;
    public final int mode;

    public PermissionDialogListener(PermissionHelper helper, int mode) {
        this.helper = helper;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyShareTagActivity activity = helper.activity;
        helper.dialogShown = false;
        helper.pendingRequest = 0;
        activity.awaitingSend = false;
        activity.sendButton.setEnabled(true);
        if (mode == 0) {
            activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
        } else if (mode == 2) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}
