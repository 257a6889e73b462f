/*
 * The views of one server's section on the settings screen (layout preferences_server_fields).
 */
package unnamed;

import android.view.View;

import net.ixvarix.myshare.R;

public final class ServerFieldViews {
    public final View container;
    public final View urlLayout;
    public final View urlInput;
    public final View usernameInput;
    public final View passwordInput;

    public ServerFieldViews(View section) {
        container = section;
        urlLayout = section.findViewById(R.id.urlLayout);
        urlInput = section.findViewById(R.id.urlInput);
        usernameInput = section.findViewById(R.id.usernameInput);
        passwordInput = section.findViewById(R.id.passwordInput);
    }
}
