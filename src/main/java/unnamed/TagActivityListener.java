/*
 * Share screen listener: a tag from the new-tag screen is added to the current server's tags,
 * selected; a toggled tag updates the send badge and the saved selection; the display-mode bar
 * switches between favourites, last used and selected tags.
 */
package unnamed;

import android.app.Activity;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;

import net.ixvarix.myshare.Constants;
import net.ixvarix.myshare.MyShareTagActivity;
import net.ixvarix.myshare.R;

public final class TagActivityListener implements ActivityResultCallback<ActivityResult>,
        TagListAdapter.TagListener, NavigationBarView.OnItemSelectedListener {
    public final MyShareTagActivity activity;

    public TagActivityListener(MyShareTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A cancelled new-tag screen, or a result that carries no intent, adds nothing and leaves
        // the selection as it was.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        String tag = result.getData().getStringExtra(Constants.EXTRA_SPECIAL_TAG);
        // A blank or whitespace-only tag is dropped; any other tag is added exactly as it came
        // back, without trimming.
        if (tag == null || tag.trim().isEmpty()) {
            return;
        }
        int serverIndex = activity.currentServerIndex;
        // The list's current checks are saved first, so the new tag joins the user's latest
        // selection rather than an older stored one; this call also makes sure the key read next
        // holds a list.
        activity.viewModel.saveTagSelection(serverIndex, activity.tagItems);
        String key = TagViewModel.selectedTagsKey(serverIndex);
        // The stored list is copied and the copy is stored back, so the list in the saved state is
        // never changed in place.
        ArrayList<String> selected = new ArrayList<>(activity.viewModel.state.<ArrayList<String>>get(key));
        // A tag that is already selected is not added a second time.
        if (!selected.contains(tag)) {
            selected.add(tag);
        }
        activity.viewModel.state.set(key, selected);
        // reloadTags rebuilds the server's list from the saved selection, which now includes the
        // new tag.
        activity.reloadTags(serverIndex);
    }

    @Override
    public void onTag(RecyclerView.ViewHolder holder, TagItem item) {
        activity.viewModel.saveTagSelection(activity.currentServerIndex, activity.tagItems);
        activity.updateSendButton();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Maps the menu item to TagViewModel's numbering: last used is 2, selected is 3, and any
        // other item is 1 (favourites).
        int mode = id == R.id.menuTagLastUsed ? 2 : id == R.id.menuTagSelected ? 3 : 1;
        // Tapping the mode that is already shown skips the reload.
        if (mode != activity.viewModel.getDisplayMode()) {
            activity.viewModel.setDisplayMode(mode);
            activity.reloadTags(activity.currentServerIndex);
        }
        // Returning true lets the bar show the tapped item as selected.
        return true;
    }
}
