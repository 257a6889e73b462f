/*
 * Share screen buttons: mode 0 opens the new-tag screen for the current server, mode 1 sends
 * once the permissions are settled.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import net.ixvarix.myshare.MyShareTagActivity;
import net.ixvarix.myshare.NewTagActivity;

/**
 * Handles both share-screen buttons by mode: mode 0 launches the new-tag screen, and any other
 * mode starts a send.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final MyShareTagActivity activity;
    public final int mode;

    public ButtonClickListener(MyShareTagActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            Intent intent = new Intent(activity, NewTagActivity.class);
            // The current server index goes with the intent so the new-tag screen knows which
            // server it is for.
            intent.putExtra("extraServerIndex", activity.currentServerIndex);
            activity.requestLauncher.launch(intent);
            return;
        }
        // The send is marked pending and the button disabled before the permission check; when
        // ensureNotificationPermission returns false, nothing is sent yet and awaitingSend stays
        // set.
        activity.awaitingSend = true;
        activity.sendButton.setEnabled(false);
        if (activity.ensureNotificationPermission()) {
            activity.handleShareIntent();
        }
    }
}
