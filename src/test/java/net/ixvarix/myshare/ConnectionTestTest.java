/*
 * Drives the settings screen's connection test end to end. Each case types a URL, the user "anna"
 * and a password into the first server's fields, sets the tag suggestions switch, clicks the test
 * button, then polls until the activity's pendingTests count reaches zero. The result is the
 * status text that the model stores under serverStatusText_0. The HTTP case checks the right
 * password, a wrong one, and a closed server. The HTTPS case accepts the CA dialog, then checks
 * the saved trust store file and the trusted-CA list.
 */
package net.ixvarix.myshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.nio.file.Files;

import keystore.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SslConfigurator;

/** The settings screen's connection test against the server stand-in, over HTTP and HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferencesActivity activity;

    @Before
    public void start() {
        // Runs before setup() builds the activity, and a fresh activity is built for each test.
        AndroidKeyStoreStandIn.install();
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    private String test(String url) throws InterruptedException {
        // The default password matches the "--password pw" that both StubServer instances are
        // started with.
        return test(url, "pw", true);
    }

    private String test(String url, String password, boolean tagSuggestions) throws InterruptedException {
        ((TextView) activity.serverViews[0].urlInput).setText(url);
        ((TextView) activity.serverViews[0].usernameInput).setText("anna");
        ((TextView) activity.serverViews[0].passwordInput).setText(password);
        // Set on every call so the same request can be checked with the tag suggestions switch on
        // and off.
        activity.tagSuggestionsSwitch.setChecked(tagSuggestions);
        activity.testConnectionButton.performClick();
        return await();
    }

    private String await() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s. Each round idles the main looper so work posted
        // back to the UI thread runs. If pendingTests never drops to 0, the loop still ends and
        // whatever status is stored is returned.
        for (int i = 0; i < 200 && activity.pendingTests > 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Null if the test never stored a status.
        return activity.model.state.get("serverStatusText_0");
    }

    @Test
    public void httpTestPassesWithTheRightPasswordAndFailsWithAWrongOneOrWhenStopped() throws Exception {
        String ok = activity.getString(R.string.msgConnectionOk);
        try (StubServer stub = new StubServer("--user", "anna", "--password", "pw")) {
            for (boolean tagSuggestions : new boolean[] {true, false}) {
                assertEquals(ok, test("http://127.0.0.1:" + stub.port, "pw", tagSuggestions));
                // A wrong password must give a status that mentions HTTP 401.
                assertTrue(test("http://127.0.0.1:" + stub.port, "wrong", tagSuggestions).contains("401"));
            }
            // After close() the same port must no longer answer OK. The try-with-resources block
            // calls close() again when it exits.
            stub.close();
            assertNotEquals(ok, test("http://127.0.0.1:" + stub.port + "/"));
        }
    }

    @Test
    public void untrustedStubCaIsDescribedTrustedAndThenPasses() throws Exception {
        try (StubServer stub = new StubServer("--https", "--user", "anna", "--password", "pw")) {
            // The first HTTPS result is ignored. The point of this call is the dialog the screen
            // opens for the stub's CA.
            test("https://127.0.0.1:" + stub.port);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("CN=MyShare Stub CA"));
            // The positive button trusts the CA, and await() must then see a run that ends OK.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(R.string.msgConnectionOk), await());
            // The trust store file is expected to hold PEM text.
            assertTrue(new String(Files.readAllBytes(SslConfigurator.getTrustStoreFile(app).toPath())).startsWith("-----BEGIN CERTIFICATE-----"));

            activity.trustedCasButton.performClick();
            ShadowLooper.idleMainLooper();
            // The trusted CAs button shows its list in a DialogFragment tagged "trusted_cas".
            DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("trusted_cas");
            assertTrue(((TextView) list.getDialog().findViewById(android.R.id.message)).getText().toString().contains("MyShare Stub CA"));
        }
    }
}
