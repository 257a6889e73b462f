/*
 * The views of one server's section on the settings screen (layout preferences_server_fields).
 */
package unnamed;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import net.ixvarix.myshare.R;
import net.ixvarix.myshare.ServerUrlInputView;

public final class ServerFieldViews {
    public final View container;
    public final ServerUrlInputView urlLayout;
    public final TextInputEditText urlInput;
    public final TextInputEditText usernameInput;
    public final TextInputEditText passwordInput;

    public ServerFieldViews(View section) {
        container = section;
        urlLayout = section.findViewById(R.id.urlLayout);
        urlInput = section.findViewById(R.id.urlInput);
        usernameInput = section.findViewById(R.id.usernameInput);
        passwordInput = section.findViewById(R.id.passwordInput);
    }
}
