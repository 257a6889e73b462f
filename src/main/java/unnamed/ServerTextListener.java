/*
 * The URL field of server index: a new URL drops the trust shown for the old one.
 */
package unnamed;

import net.ixvarix.myshare.PreferencesActivity;

public final class ServerTextListener implements TextChangeCallback {
    public final PreferencesActivity activity;
    public final int index;
    public final ServerFieldViews views;

    public ServerTextListener(PreferencesActivity activity, int index, ServerFieldViews views) {
        this.activity = activity;
        this.index = index;
        this.views = views;
    }

    @Override
    public void onTextChanged(String text) {
        activity.model.setUrl(index, text);
        activity.model.state.remove("serverTrustStatus_" + index);
        activity.updateTrustStatus(index);
    }
}
