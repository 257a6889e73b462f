/*
 * Exercises FavouritesTagsActivity for server 0, with two tags preloaded into shared preferences:
 * A at /a/, and B at /b/ with its selected flag set. Helpers read the tag values in list order,
 * select a row the way a tap does through the adapter's toggle callback, and answer the activity's
 * last launch for a result with RESULT_OK. The tests cover adding, editing, multi-select, delete,
 * drag reorder and save, then discarding on back. The last test checks that three screens rebuilt
 * from a parcelled state bundle still show the first favourite.
 */
package net.ixvarix.myshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ItemTouchCallback;
import unnamed.TagItem;
import unnamed.ThemedAttrs;

/** The favourite tags of one server, as the settings screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FavouritesTagsActivity activity;
    private org.robolectric.android.controller.ActivityController<FavouritesTagsActivity> controller;

    @Before
    public void start() {
        // commit() writes synchronously, so the preferences are on disk before the activity below
        // reads them.
        app.getSharedPreferences("net.ixvarix.myshare_preferences", Context.MODE_PRIVATE).edit()
                .putInt("server_count", 1).putString("host_url_0", "http://127.0.0.1:8080")
                .putString("favouriteTags_0", "[{\"label\":\"A\",\"value\":\"/a/\"},{\"label\":\"B\",\"value\":\"/b/\",\"selected\":true}]")
                .commit();
        controller = Robolectric.buildActivity(FavouritesTagsActivity.class,
                new Intent(app, FavouritesTagsActivity.class).putExtra("extraServerIndex", 0)).setup();
        activity = controller.get();
    }

    private ArrayList<String> values() {
        ArrayList<String> values = new ArrayList<>();
        // The activity's tags list is read as plain objects, so each one is cast to TagItem.
        for (Object tag : activity.tags) values.add(((TagItem) tag).value);
        return values;
    }

    private void select(int position) {
        TagItem item = (TagItem) activity.tags.get(position);
        // The flag is set first and then the adapter's callback is fired, with null as its first
        // argument, so the activity updates its contextual header.
        item.selected = true;
        activity.tagListAdapter.onTagToggle.onTag(null, item);
    }

    private void result(Intent data) {
        // Takes the pending launch off Robolectric's queue, so each call answers exactly one
        // launch.
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, data);
    }

    @Test
    public void addEditSelectDeleteMoveAndSave() {
        assertEquals(Arrays.asList("/a/", "/b/"), values());
        // The save button starts disabled with no changes, and it is still disabled after a
        // recreate.
        assertFalse(activity.headerEndButton.isEnabled());
        activity = controller.recreate().get();
        assertFalse(activity.headerEndButton.isEnabled());

        activity.headerSecondaryButton.performClick();
        result(new Intent().putExtra(Constants.EXTRA_SPECIAL_TAG, "/c/"));
        assertEquals(Arrays.asList("/a/", "/b/", "/c/"), values());
        // The added /c/ survives a recreate, and save stays enabled because it is not yet stored.
        activity = controller.recreate().get();
        assertEquals(Arrays.asList("/a/", "/b/", "/c/"), values());
        assertTrue(activity.headerEndButton.isEnabled());

        select(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appHeaderContextual).getVisibility());
        assertEquals("1 selected", activity.contextualTitle.getText().toString());
        // Peeking leaves the launch queued, so result() below can still consume it.
        activity.contextualEndTertiaryButton.performClick();
        Intent edit = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(EditTagActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("A", edit.getStringExtra("extraTagLabel"));
        // The result names index 0, so /a/ is replaced in place by /a2/ and the order is kept.
        result(new Intent().putExtra("extraTagIndex", 0).putExtra("extraTagValue", "/a2/")
                .putExtra("extraTagLabel", "A2").putExtra("extraTagSelected", true));
        assertEquals(Arrays.asList("/a2/", "/b/", "/c/"), values());

        // The button is forced visible before the click. Pressing it selects all three rows, and
        // the start button then clears the selection to zero.
        activity.contextualSecondaryButton.setVisibility(View.VISIBLE);
        select(2);
        activity.contextualSecondaryButton.performClick();
        assertEquals(3, activity.countSelected());
        activity.contextualStartButton.performClick();
        assertEquals(0, activity.countSelected());

        // Deletes /b/ at row 1 once the confirm dialog's positive button is pressed.
        select(1);
        activity.contextualEndSecondaryButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("/a2/", "/c/"), values());

        RecyclerView list = activity.tagsList;
        // Measuring and laying out the list creates the view holders.
        // findViewHolderForAdapterPosition needs them to be there.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Moving position 0 onto 1 swaps the two rows: [/a2/, /c/] becomes [/c/, /a2/].
        new ItemTouchCallback(activity).onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("/c/", "/a2/"), values());

        activity.headerEndButton.performClick();
        assertFalse(activity.headerEndButton.isEnabled());
        // Read back from storage after the save. Index 1 holds the moved /a2/, with its saved flag
        // set.
        ArrayList<TagItem> stored = new ThemedAttrs(app, 9).getFavouriteTags(0);
        assertEquals(2, stored.size());
        assertEquals("/a2/", stored.get(1).value);
        assertTrue(stored.get(1).saved);
    }

    @Test
    public void backWithChangesAsksToDiscard() {
        // Adds /c/ so that there is an unsaved change when the user leaves.
        activity.headerSecondaryButton.performClick();
        result(new Intent().putExtra(Constants.EXTRA_SPECIAL_TAG, "/c/"));
        // The header start button asks first. The negative answer keeps the screen open with all
        // three tags.
        activity.headerStartButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals(3, activity.tags.size());

        // System back with a positive answer finishes the screen without writing /c/ to
        // preferences.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertFalse(app.getSharedPreferences("net.ixvarix.myshare_preferences", 0).getString("favouriteTags_0", "").contains("/c/"));
    }

    @Test
    public void screensRecreateFromTheirParcelledStateWithTheFavourite() {
        // Installed because PreferencesActivity is one of the screens built here.
        keystore.AndroidKeyStoreStandIn.install();
        for (Class<? extends Activity> screen : Arrays.asList(PreferencesActivity.class, FavouritesTagsActivity.class, MyShareTagActivity.class)) {
            // One intent serves all three screens: ACTION_SEND with a stream URI and server index
            // 0.
            Intent intent = new Intent(Intent.ACTION_SEND).setClass(app, screen).putExtra("extraServerIndex", 0)
                    .putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/1"));
            Bundle state = new Bundle();
            Robolectric.buildActivity(screen, intent).setup().pause().saveInstanceState(state);
            // Writing the bundle into a Parcel and reading it back sends every saved value through
            // real parcelling. Reading it needs the test's class loader to find the app's classes.
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(state);
            parcel.setDataPosition(0);
            Activity again = Robolectric.buildActivity(screen, intent).setup(parcel.readBundle(getClass().getClassLoader())).get();
            // Each screen keeps its tag list in a different place.
            List<?> tags = again instanceof PreferencesActivity ? ((PreferencesActivity) again).model.getFavouriteTags(0)
                    : again instanceof FavouritesTagsActivity ? ((FavouritesTagsActivity) again).tags : ((MyShareTagActivity) again).tagAdapter.items;
            assertEquals(screen.getSimpleName(), "/a/", ((TagItem) tags.get(0)).value);
        }
    }
}
