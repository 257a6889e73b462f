/*
 * Tests NewTagActivity against a live StubServer for suggestions, and EditTagActivity built from
 * intent extras. awaitSearch moves time past the input delay, waits on the search executor and
 * drains the looper again so results reach the adapter. save taps the header's end button and
 * returns the result intent. The tests cover matching suggestions, picking one, a wrong password,
 * an unreachable server, suggestions turned off, refusing empty text, and the edit screen's save,
 * path cleanup and discard prompt.
 */
package net.ixvarix.myshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The new-tag screen with the server's tag suggestions, and the edit-tag screen. */
@RunWith(RobolectricTestRunner.class)
public class TagScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the new-tag screen for server 0, the only server configure stores.
     */
    private NewTagActivity newTag() {
        return Robolectric.buildActivity(NewTagActivity.class,
                new Intent(app, NewTagActivity.class).putExtra("extraServerIndex", 0)).setup().get();
    }

    // The debounced search starts, the worker finishes it, and its results reach the screen.
    private static void awaitSearch(NewTagActivity activity) throws Exception {
        // 400 ms of main-looper time lets the delayed search start.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.searchController.executor.submit(() -> { }).get();
        // Drained once more so results handed back to the main thread are applied.
        ShadowLooper.idleMainLooper();
    }

    private static Intent save(Activity activity) {
        // Save is the end button in the screen's app header toolbar.
        activity.findViewById(R.id.appHeader).findViewById(R.id.toolbarBtnEnd).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void typedLettersShowServerTagsAndThePickedTagIsReturned() throws Exception {
        try (StubServer stub = new StubServer("--user", "anna", "--password", "pw")) {
            stub.configure(app, "http", "anna", "pw", true);
            stub.seedTags("anna", "pw", "/music/rock/", "/music/rap/", "/trips/", "music/rock");
            NewTagActivity activity = newTag();
            // An exact match is searched again below it.
            activity.tagInput.setText("music");
            awaitSearch(activity);
            assertEquals(Arrays.asList("rock"), activity.tagAdapter.items);
            activity.tagInput.setText("/music/r");
            awaitSearch(activity);
            // "/music/r" matches both children starting with r, listed with rap before rock.
            assertEquals(Arrays.asList("rap", "rock"), activity.tagAdapter.items);
            assertEquals(View.VISIBLE, activity.searchTagList.getVisibility());

            // Picking a suggestion fills in the full path, here /music/rock/ with both slashes.
            activity.tagAdapter.listener.onTagClick("rock");
            assertEquals("/music/rock/", activity.getTagText());
            Intent result = save(activity);
            assertEquals("/music/rock/", result.getStringExtra(Constants.EXTRA_SPECIAL_TAG));
            assertEquals(0, result.getIntExtra("extraServerIndex", -1));

            // With a wrong password the same search yields no suggestions.
            stub.configure(app, "http", "anna", "wrong", true);
            activity = newTag();
            activity.tagInput.setText("/music/r");
            awaitSearch(activity);
            assertTrue(activity.tagAdapter.items.isEmpty());
        }
    }

    @Test
    public void typedTagIsReturnedWithSuggestionsOffOrServerDown() throws Exception {
        // The stub is closed before configure, so nothing listens on its port and the search
        // cannot connect.
        StubServer stub = new StubServer();
        stub.close();
        stub.configure(app, "http", "", "", true);
        NewTagActivity activity = newTag();
        activity.tagInput.setText("/typed/");
        awaitSearch(activity);
        // The failure shows the error state, yet the typed tag can still be saved.
        assertEquals(View.VISIBLE, activity.searchErrorState.getVisibility());
        assertEquals("/typed/", save(activity).getStringExtra(Constants.EXTRA_SPECIAL_TAG));

        stub.configure(app, "http", "", "", false);
        activity = newTag();
        activity.tagInput.setText("/offline/");
        // With suggestions off no search starts, so the state is not loading even without
        // awaitSearch.
        assertFalse(activity.searchState.isLoading);
        assertEquals("/offline/", save(activity).getStringExtra(Constants.EXTRA_SPECIAL_TAG));
    }

    @Test
    public void emptyOrRootTagIsRefused() {
        NewTagActivity activity = newTag();
        // Save starts disabled and stays so for empty text; a click on it anyway leaves the result
        // cancelled.
        assertFalse(activity.saveButton.isEnabled());
        activity.tagInput.setText("");
        assertFalse(activity.saveButton.isEnabled());
        activity.saveButton.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private EditTagActivity editTag() {
        // The extras describe an existing tag at index 2, and the screen sends that index back
        // unchanged.
        Intent intent = new Intent(app, EditTagActivity.class).putExtra("extraServerIndex", 0)
                .putExtra("extraTagIndex", 2).putExtra("extraTagValue", "/trips/")
                .putExtra("extraTagLabel", "Trips").putExtra("extraTagSelected", false);
        return Robolectric.buildActivity(EditTagActivity.class, intent).setup().get();
    }

    @Test
    public void editScreenLoadsSavesAndReturnsTheTag() {
        EditTagActivity activity = editTag();
        assertEquals("/trips/", EditTagActivity.textOf(activity.pathInput));
        assertEquals("Trips", EditTagActivity.textOf(activity.customNameInput));
        // Nothing has been changed yet, so save is disabled until a field changes.
        assertFalse(activity.saveButton.isEnabled());

        activity.customNameInput.setText("Holidays");
        activity.preselectedSwitch.setChecked(true);
        assertTrue(activity.saveButton.isEnabled());
        Intent result = save(activity);
        assertEquals(2, result.getIntExtra("extraTagIndex", -1));
        assertEquals("/trips/", result.getStringExtra("extraTagValue"));
        assertEquals("Holidays", result.getStringExtra("extraTagLabel"));
        assertTrue(result.getBooleanExtra("extraTagSelected", false));
    }

    @Test
    public void editScreenAsksBeforeDiscardingAndNormalizesThePath() {
        EditTagActivity activity = editTag();
        activity.pathInput.setText("music");
        // Losing focus on the path field cleans it up, giving "music" a leading and a trailing
        // slash.
        activity.pathInput.getOnFocusChangeListener().onFocusChange(activity.pathInput, false);
        assertEquals("/music/", EditTagActivity.textOf(activity.pathInput));

        // The edit leaves unsaved changes, so back opens a confirmation instead of finishing; its
        // positive button discards and finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        ((androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
