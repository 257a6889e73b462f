/*
 * The trust icon of a server's URL field: shows the certificates of the server's last connection
 * test.
 */
package unnamed;

import android.view.View;

import net.ixvarix.myshare.PreferencesActivity;
import net.ixvarix.myshare.R;

public final class TrustCaListener implements View.OnClickListener {
    public final PreferencesActivity activity;
    public final CharSequence certificates;

    public TrustCaListener(PreferencesActivity activity, int mode, CharSequence certificates) {
        this.activity = activity;
        this.certificates = certificates;
    }

    @Override
    public void onClick(View view) {
        activity.showTrustedCasDialog(R.string.preftextTrustedCasTitle, certificates);
    }
}
