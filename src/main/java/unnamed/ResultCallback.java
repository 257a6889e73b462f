/*
 * Favourites screen listener: a tag from the new-tag screen is added, one from the edit-tag
 * screen replaces the tag at its index; a toggled tag updates the selection and the header.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.recyclerview.widget.RecyclerView;

import net.ixvarix.myshare.Constants;
import net.ixvarix.myshare.FavouritesTagsActivity;

public final class ResultCallback implements ActivityResultCallback<ActivityResult>, TagListAdapter.TagListener {
    public final FavouritesTagsActivity activity;

    public ResultCallback(FavouritesTagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        String value = data.getStringExtra(Constants.EXTRA_SPECIAL_TAG);
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        int index = data.getIntExtra("extraTagIndex", -1);
        TagItem item = new TagItem(ThemedAttrs.trimOrEmpty(data.getStringExtra("extraTagLabel")), value.trim());
        item.kind = 1;
        item.saved = data.getBooleanExtra("extraTagSelected", false);
        if (index >= 0 && index < activity.tags.size()) {
            activity.tags.set(index, item);
        } else {
            activity.tags.add(item);
        }
        activity.commitSelection();
        activity.refreshList();
        activity.updateSaveButton();
    }

    @Override
    public void onTag(RecyclerView.ViewHolder holder, TagItem item) {
        activity.favouritesModel.save();
        activity.updateHeaderMode();
    }
}
