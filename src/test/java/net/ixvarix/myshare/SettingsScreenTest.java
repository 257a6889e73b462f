/*
 * Drives PreferencesActivity through its settings flows, installing AndroidKeyStoreStandIn before
 * each test. Helpers start the screen from an intent, fill one server's URL, user and password
 * fields, press a button on the latest dialog, and wait for the connection tests that a save
 * starts. The checks read results from the activity's model, from the main preferences file and
 * the separate password file, and from a second activity started over the same stored data.
 */
package net.ixvarix.myshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import keystore.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PrefKeys;

/** The settings screen: servers, their fields, save and read back, discard, deep link, favourites. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void keyStore() {
        AndroidKeyStoreStandIn.install();
    }

    private PreferencesActivity start(Intent intent) {
        // setup() runs create, start and resume, so the returned screen is ready for clicks.
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    private static void type(PreferencesActivity activity, int index, String url, String user, String password) {
        ((TextView) activity.serverViews[index].urlInput).setText(url);
        ((TextView) activity.serverViews[index].usernameInput).setText(user);
        ((TextView) activity.serverViews[index].passwordInput).setText(password);
    }

    private static void confirm(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idled so the work the click posts runs before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    // Waits for the connection tests that a save starts, so that none answers into a later test.
    private static void awaitTests(PreferencesActivity activity) throws InterruptedException {
        for (int i = 0; i < activity.model.getServerCount(); i++) {
            // Each server is polled until its status text is set, for at most 200 rounds of 50 ms.
            for (int wait = 0; wait < 200 && activity.model.state.get("serverStatusText_" + i) == null; wait++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        }
    }

    @Test
    public void serversAreAddedSwitchedRemovedSavedAndReadBack() throws InterruptedException {
        PreferencesActivity activity = start(new Intent(app, PreferencesActivity.class));
        // A fresh screen starts with one server and an empty URL.
        assertEquals(1, activity.model.getServerCount());
        assertEquals("", activity.model.getUrl(0));
        type(activity, 0, "http://one.example", "anna", "pw1");

        // Each add appends a server and selects it, so after two adds index 2 is selected.
        activity.addServerButton.performClick();
        type(activity, 1, "http://two.example", "bob", "pw2");
        activity.addServerButton.performClick();
        type(activity, 2, "http://three.example", "carl", "pw3");
        assertEquals(3, activity.model.getServerCount());
        assertEquals(2, activity.model.getSelectedServerIndex());

        activity.serverSelector.button.performClick();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.serverListContainer);
        for (int i = 0; i < 3; i++) {
            assertEquals("Server " + (i + 1), ((TextView) rows.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
            // The rows are labelled Server 1 to 3, and only the selected row at index 2 shows the
            // check icon.
            assertEquals(i == 2, rows.getChildAt(i).findViewById(R.id.checkIcon).getVisibility() == View.VISIBLE);
        }
        rows.getChildAt(0).performClick();
        assertEquals(0, activity.model.getSelectedServerIndex());
        // A fling with negative x velocity moves to the next server, 0 to 1. onFling returns true
        // when it handles the fling.
        assertTrue(activity.serverSelector.onFling(-1000, 0, 0));
        assertEquals(1, activity.model.getSelectedServerIndex());

        // Removes the selected server at index 1 once confirmed. "three" then moves down from
        // index 2 to 1.
        activity.removeServerButton.performClick();
        ShadowLooper.idleMainLooper();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, activity.model.getServerCount());
        assertEquals("http://three.example", activity.model.getUrl(1));

        // These apply to server 1. Checking the preselect switch stores the selected index 1 as
        // preselected.
        activity.preferExifSwitch.setChecked(false);
        activity.serverPreselectedSwitch.setChecked(true);
        activity.postDocPathInput.setText("/upload");
        activity.tagSuggestionsSwitch.setChecked(false);
        activity.tagSuggestionsPathInput.setText("/tags?q=");
        activity.saveButton.performClick();
        // The save starts connection tests, which are awaited before the stored values are read.
        awaitTests(activity);

        SharedPreferences prefs = app.getSharedPreferences("net.ixvarix.myshare_preferences", 0);
        assertEquals(2, prefs.getInt("server_count", 0));
        assertEquals(1, prefs.getInt("preselected_server_index", 0));
        assertEquals("carl", prefs.getString("http_user_1", ""));
        assertFalse(prefs.getBoolean("prefer_exif_date_1", true));
        assertFalse(prefs.getBoolean("prefer_tag_suggestions_1", true));
        // The password file holds something other than the plain text, but readSecret gives back
        // "pw3".
        String stored = app.getSharedPreferences("myshare_passwords", 0).getString("http_password_1", "");
        assertNotEquals("pw3", stored);
        assertEquals("pw3", PrefKeys.readSecret(app, "http_password_1"));

        // A second screen must load everything back from storage, including server 0's password.
        PreferencesActivity again = start(new Intent(app, PreferencesActivity.class));
        assertEquals(2, again.model.getServerCount());
        assertEquals("http://three.example", again.model.getUrl(1));
        assertEquals("/upload", again.model.getPostDocPath(1));
        assertEquals("/tags?q=", again.model.getTagSuggestionsPath(1));
        assertEquals("pw1", again.model.getPassword(0));
        assertFalse(again.model.isPreferExif(1));
        assertEquals(1, again.model.getPreselectedIndex());
    }

    @Test
    public void backWithUnsavedChangesAsksToDiscard() {
        PreferencesActivity activity = start(new Intent(app, PreferencesActivity.class));
        type(activity, 0, "http://one.example", "anna", "pw1");
        // With unsaved changes, back opens a dialog instead of finishing.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Discarding writes nothing, so not even server 0's URL key exists.
        assertFalse(app.getSharedPreferences("net.ixvarix.myshare_preferences", 0).contains("host_url_0"));
    }

    @Test
    public void deepLinkFillsTheSecondServerAndFavouritesOpenForIt() {
        PreferencesActivity activity = start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("myshareapp://settings?url2=http://two.example/send&credentials2=bob:pw&noTagSuggestions2=1")));
        assertEquals(2, activity.model.getServerCount());
        assertEquals(1, activity.model.getSelectedServerIndex());
        assertEquals("bob", activity.model.getUsername(1));
        assertEquals("pw", activity.model.getPassword(1));
        assertFalse(activity.model.isTagSuggestionsEnabled(1));

        // The favourites button opens the favourites screen for the selected server, index 1.
        activity.findViewById(R.id.btnFavouritesTags).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavouritesTagsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("extraServerIndex", -1));
    }

    @Test
    public void favouritesSavedOnTheirScreenSurviveASettingsSave() throws InterruptedException {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        type(controller.get(), 0, "http://one.example", "anna", "pw1");
        // While the screen is paused, favourites are written straight to preferences. The save
        // after resume must keep them rather than overwrite them.
        controller.pause();
        SharedPreferences prefs = app.getSharedPreferences("net.ixvarix.myshare_preferences", 0);
        prefs.edit().putString("favouriteTags_0", "[{\"label\":\"A\",\"value\":\"/a/\"}]").commit();
        controller.resume();
        controller.get().saveButton.performClick();
        awaitTests(controller.get());
        assertTrue(prefs.getString("favouriteTags_0", "").contains("\"label\":\"A\""));
    }

    @Test
    public void recreatedScreenKeepsItsFieldsUnchanged() {
        // One stored server, so the recreated screen has fields loaded from storage.
        app.getSharedPreferences("net.ixvarix.myshare_preferences", 0).edit()
                .putInt("server_count", 1).putString("host_url_0", "http://one.example").putString("http_user_0", "anna").commit();
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        controller.recreate();
        // Restoring the fields on recreate must not count as an edit.
        assertFalse(controller.get().model.hasChanges());
        assertEquals("http://one.example", ((TextView) controller.get().serverViews[0].urlInput).getText().toString());
    }
}
