/*
 * Takes a connection test's result for server index on the UI thread: frees the test button when
 * the test was counted, keeps the status text, the trust status (1 trusted, 3 untrusted) and the
 * certificate description, and tells the result (after a save only a failure). A chain that the
 * handshake refused is shown with the choice to trust its CA: the last certificate of the chain
 * is added to the app's trust store (SslConfigurator.getTrustStoreFile) and the test runs again.
 */
package unnamed;

import android.util.Base64;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.ixvarix.myshare.PreferencesActivity;
import net.ixvarix.myshare.R;

public final class ConnectionTestCallback {
    public final PreferencesActivity activity;
    public final int index;
    public final boolean afterSave;
    // Set when the test was counted in activity.pendingTests.
    public boolean pending;

    public ConnectionTestCallback(PreferencesActivity activity, int index, boolean afterSave) {
        this.activity = activity;
        this.index = index;
        this.afterSave = afterSave;
    }

    public void onResult(boolean passed, String message, X509Certificate[] chain, boolean untrusted) {
        if (pending) {
            pending = false;
            activity.pendingTests--;
            activity.updateTestConnectionButton();
        }
        ServerPrefsModel model = activity.model;
        model.setStatusText(message, index);
        if (chain != null && chain.length > 0) {
            model.state.set("serverTrustStatus_" + index, untrusted ? 3 : 1);
            model.trustedCaTexts.put(index, SslConfigurator.describeCertificates(activity, chain));
        }
        activity.updateTrustStatus(index);
        if (untrusted && chain != null && chain.length > 0) {
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.preftextCertUntrusted)
                    .setMessage(model.trustedCaTexts.get(index))
                    .setPositiveButton(R.string.preftextTrustCa, (dialog, which) -> trust(chain[chain.length - 1]))
                    .setNegativeButton(R.string.textCancel, null)
                    .show();
        } else if (!passed || !afterSave) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public void trust(X509Certificate ca) {
        File store = SslConfigurator.getTrustStoreFile(activity);
        try {
            store.getParentFile().mkdirs();
            String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(ca.getEncoded(), Base64.DEFAULT)
                    + "-----END CERTIFICATE-----\n";
            try (FileOutputStream out = new FileOutputStream(store, true)) {
                out.write(pem.getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException | CertificateEncodingException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        activity.refreshUi();
        activity.testConnection(index, false);
    }
}
