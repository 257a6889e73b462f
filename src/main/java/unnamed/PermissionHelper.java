/*
 * The share screen's permission requests: remembers which permission it asks (pendingRequest 1)
 * or that notifications are off (2), that a dialog is showing, and, in the preferences, which
 * permissions were asked before. The system's answer goes to listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import net.ixvarix.myshare.MyShareTagActivity;

public final class PermissionHelper {
    public final MyShareTagActivity activity;
    public final SharedPreferences prefs;
    public final ActivityResultLauncher<String> launcher;
    public ActivityResultCallback<Boolean> listener;
    public boolean dialogShown;
    public String pendingPermission;
    public int pendingRequest;

    public PermissionHelper(MyShareTagActivity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("net.ixvarix.myshare_permissions", Context.MODE_PRIVATE);
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> listener.onActivityResult(granted));
    }

    public static String askedKey(String permission) {
        return "asked_" + permission;
    }

    public void showDialog(AlertDialog.Builder builder) {
        builder.show();
    }
}
