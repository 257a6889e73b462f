/*
 * Drives the share screen under Robolectric. Before each test, three servers are seeded in the
 * app's default preferences, with tags stored only for server 1. A helper launches the screen with
 * a two-image ACTION_SEND_MULTIPLE intent. The tests then read the screen's package-visible fields
 * (tag adapter items, badge, server dropdown, display-mode bar) or click its buttons. They cover
 * the tag list per display mode and server, the intent handed to MyShareService on send, the
 * new-tag and edit results, and the notification-permission prompts between Send and the service
 * start, plus one direct call to the static tag-merging helper.
 */
package net.ixvarix.myshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.TagItem;

/** The share screen as the system starts it with two shared images. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, and commit rather than apply finishes the write before any activity
     * is created. Server keys carry an index suffix and may be put in any order. Index 1 is
     * preselected and is the only server seeded with favourite tags, stored tags and usage.
     */
    @Before
    public void threeServers() {
        app.getSharedPreferences("net.ixvarix.myshare_preferences", Context.MODE_PRIVATE).edit()
                .putInt("server_count", 3)
                .putString("host_url_2", "http://third.example").putString("post_doc_path_2", "/send")
                .putString("host_url_0", "http://first.example").putString("post_doc_path_0", "/send")
                .putString("host_url_1", "http://127.0.0.1:8080").putString("post_doc_path_1", "/send")
                .putInt("preselected_server_index", 1)
                .putString("favouriteTags_1", "[{\"label\":\"Holiday\",\"value\":\"/trips/\",\"selected\":true},{\"label\":\"\",\"value\":\"/work/\"}]")
                .putString("storedTags_1", "[\"/music/\"]")
                .putString("storedTagUsage_1", "{\"/music/\":1000}")
                .commit();
    }

    /**
     * Robolectric's setup takes the activity through create, start and resume, so its views and
     * adapter are filled when the test gets it.
     */
    private MyShareTagActivity start() {
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                        Uri.parse("content://media/1"), Uri.parse("content://media/2"))));
        share.setClass(app, MyShareTagActivity.class);
        ActivityController<MyShareTagActivity> controller = Robolectric.buildActivity(MyShareTagActivity.class, share);
        return controller.setup().get();
    }

    /**
     * Returns the tag values in the adapter's current order; each item is read as a plain object
     * and cast to TagItem.
     */
    private static ArrayList<String> shown(MyShareTagActivity activity) {
        ArrayList<String> values = new ArrayList<>();
        for (Object item : activity.tagAdapter.items) values.add(((TagItem) item).value);
        return values;
    }

    @Test
    public void sendsBothImagesWithSelectedTagsAndStoresTheirUse() {
        // Both permissions are granted up front, so Send goes straight to the service instead of
        // through the prompt tested further down.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS", "android.permission.ACCESS_MEDIA_LOCATION");
        MyShareTagActivity activity = start();
        assertEquals("127.0.0.1", activity.serverDropdown.getText().toString());
        // Sorted by label, else value.
        assertEquals(Arrays.asList("/work/", "/trips/"), shown(activity));
        // Only the Holiday tag (/trips/) is saved as selected, so the badge shows 1.
        assertEquals(1, activity.badgeDrawable.getNumber());

        activity.findViewById(R.id.btnSend).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyShareService.class.getName(), service.getComponent().getClassName());
        // Only the selected tag goes with the send, and both shared URIs arrive as the service
        // intent's ClipData items.
        assertEquals(1, service.getIntExtra("MYSHARE_SERVERINDEX", -1));
        assertEquals(Arrays.asList("/trips/"), Arrays.asList(service.getStringArrayExtra("MYSHARE_TAGS")));
        assertEquals(2, service.getClipData().getItemCount());
        // The send records the use of /trips/ in server 1's usage map before the screen finishes.
        assertTrue(app.getSharedPreferences("net.ixvarix.myshare_preferences", 0).getString("storedTagUsage_1", "").contains("trips"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void displayModesAndToggledTagsDriveListAndBadge() {
        MyShareTagActivity activity = start();
        // Last-used mode lists only the tag from storedTags_1, not the favourites.
        activity.displayModeBar.setSelectedItemId(R.id.menuTagLastUsed);
        assertEquals(Arrays.asList("/music/"), shown(activity));

        // Marks /music/ selected and reports it through the toggle callback with no view holder;
        // the badge then counts it plus /trips/.
        activity.tagAdapter.onTagToggle.onTag(null, selectFirst(activity));
        assertEquals(2, activity.badgeDrawable.getNumber());
        // Selected mode gathers selected tags from both sources; unlabeled /music/ sorts by its
        // value ahead of the label Holiday.
        activity.displayModeBar.setSelectedItemId(R.id.menuTagSelected);
        assertEquals(Arrays.asList("/music/", "/trips/"), shown(activity));
    }

    @Test
    public void serverFieldListsTheServersMarksTheChosenOneAndPickingOneSwitchesToIt() {
        MyShareTagActivity activity = start();
        // Server 1 must be the marked row before row 0 is tapped; server 0 has no stored tags, so
        // the tag list empties.
        assertEquals("first.example", pick(activity, 1, 0));
        assertEquals("first.example", activity.serverDropdown.getText().toString());
        assertEquals(new ArrayList<String>(), shown(activity));
        // Switching back marks row 0 and brings server 1's tags back, so the list is rebuilt for
        // each server.
        assertEquals("127.0.0.1", pick(activity, 0, 1));
        assertEquals("127.0.0.1", activity.serverDropdown.getText().toString());
        assertEquals(Arrays.asList("/work/", "/trips/"), shown(activity));
    }

    // Taps the server field, checks that the list it opens marks only the chosen row, then taps the
    // row at position; returns that row's text.
    private static String pick(MyShareTagActivity activity, int chosen, int position) {
        activity.serverDropdown.performClick();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Three rows, one for each seeded server.
        assertEquals(3, list.getCount());
        // getView with a null convertView builds a fresh row, so its activated state comes from
        // the adapter itself and not from a reused view.
        for (int i = 0; i < 3; i++) assertEquals(i == chosen, list.getAdapter().getView(i, null, list).isActivated());
        View row = list.getAdapter().getView(position, null, list);
        // Runs the list's item-click handling with position and id both set to the row index.
        list.performItemClick(row, position, position);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Changes the item in place without any click, so the caller must still report it through the
     * adapter's callback.
     */
    private static TagItem selectFirst(MyShareTagActivity activity) {
        TagItem item = (TagItem) activity.tagAdapter.items.get(0);
        item.selected = true;
        return item;
    }

    @Test
    public void newTagScreenResultIsAddedSelected() {
        MyShareTagActivity activity = start();
        activity.findViewById(R.id.btnNewTag).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NewTagActivity.class.getName(), opened.getComponent().getClassName());
        // The new-tag screen is opened for a result and given the current server index, 1.
        assertEquals(1, opened.getIntExtra("extraServerIndex", -1));

        // Returns a result as if the new-tag screen saved "/new/"; the added tag counts as
        // selected, raising the badge to 2.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra(Constants.EXTRA_SPECIAL_TAG, "/new/"));
        activity.displayModeBar.setSelectedItemId(R.id.menuTagSelected);
        assertTrue(shown(activity).contains("/new/"));
        assertEquals(2, activity.badgeDrawable.getNumber());

        // A long press on a tag offers Edit, which opens the new-tag screen from that tag.
        RecyclerView list = activity.findViewById(R.id.tagList);
        // The list gets no layout pass of its own here, so it is measured and laid out by hand;
        // until then findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // In selected mode /new/ sorts first by its value, so position 1 is Holiday, as the
        // initial text in the opened intent confirms.
        activity.tagAdapter.onTagClick.onTag(list.findViewHolderForAdapterPosition(1), (TagItem) activity.tagAdapter.items.get(1));
        // Runs the menu item with id 1, the Edit entry, without showing the popup.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Holiday", opened.getStringExtra("extraInitialTagText"));
    }

    @Test
    public void notificationPromptContinuesOrCancelsTheSend() {
        MyShareTagActivity activity = start();
        // Nothing is granted in this test, so Send opens the prompt first.
        activity.findViewById(R.id.btnSend).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(prompt);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains the main looper so work posted by the click runs before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.sendButton.isEnabled());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnSend).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Continuing asks the system for POST_NOTIFICATIONS as the first requested permission.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS", "android.permission.ACCESS_MEDIA_LOCATION");
        // The test grants the permissions itself and calls the helper's listener with true in
        // place of the system's answer.
        activity.permissionHelper.listener.onActivityResult(true);
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tagSourcesMergeByTrimmedTagFirstOneWinning() {
        ArrayList<TagItem> items = new ArrayList<>();
        java.util.LinkedHashSet<String> seen = new java.util.LinkedHashSet<>();
        java.util.LinkedHashMap<String, Long> usage = new java.util.LinkedHashMap<>();
        usage.put("b", 5L);
        // Five calls share one result list, seen set and usage map. The first adds "a" as
        // selected.
        MyShareTagActivity.addTagItem(items, seen, "Saved", "a", true, 1, usage);
        // " a " trims to "a", which is already seen, so nothing is added and the earlier selected
        // entry stays.
        MyShareTagActivity.addTagItem(items, seen, "", " a ", false, 2, usage);
        MyShareTagActivity.addTagItem(items, seen, "", "b", false, 0, usage);
        MyShareTagActivity.addTagItem(items, seen, "Label only", "", false, 2, usage);
        // A blank label with a null value adds nothing. The call before it, with a label and an
        // empty value, is kept with value "".
        MyShareTagActivity.addTagItem(items, seen, " ", null, false, 2, usage);
        assertEquals(3, items.size());
        assertTrue(items.get(0).selected);
        assertEquals(1, items.get(0).kind);
        assertEquals(2, items.get(1).kind);
        // The second item carries the 5 that the usage map holds for "b", its only entry.
        assertEquals(Long.valueOf(5L), items.get(1).lastUsed);
        assertEquals("", items.get(2).value);
    }

    @Test
    public void blockedPermissionOrSwitchedOffNotificationsLeadToSettings() {
        // POST_NOTIFICATIONS is marked as asked before while it is still not granted. The prompt
        // then shows the blocked message and leads to the app details settings.
        app.getSharedPreferences("net.ixvarix.myshare_permissions", 0).edit()
                .putBoolean("asked_android.permission.POST_NOTIFICATIONS", true).commit();
        MyShareTagActivity activity = start();
        activity.findViewById(R.id.btnSend).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(app.getString(R.string.permission_blocked_message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS", "android.permission.ACCESS_MEDIA_LOCATION");
        // With both permissions granted but notifications switched off, the prompt leads to the
        // app's notification settings instead.
        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        activity.findViewById(R.id.btnSend).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Neither route starts the service.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
