/*
 * Continue in a permission dialog: notes that the permission was asked and asks the system.
 */
package unnamed;

import android.content.DialogInterface;

public final class PermissionContinueListener implements DialogInterface.OnClickListener {
    public final PermissionHelper helper;
    public final String permission;

    public PermissionContinueListener(PermissionHelper helper, String permission) {
        this.helper = helper;
        this.permission = permission;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.prefs.edit().putBoolean(PermissionHelper.askedKey(permission), true).apply();
        helper.launcher.launch(permission);
    }
}
