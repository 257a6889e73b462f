/*
 * Runs after a settings refresh has been laid out: lays out the toolbar title again for the
 * title or server selector that the refresh showed.
 */
package unnamed;

import net.ixvarix.myshare.PreferencesActivity;

public final class PostAction implements Runnable {
    public final PreferencesActivity activity;

    public PostAction(int action, PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.toolbarTitleContainer.requestLayout();
    }
}
