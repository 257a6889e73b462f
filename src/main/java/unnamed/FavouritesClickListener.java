/*
 * Dialog button handler for FavouritesTagsActivity: mode 0 finishes the activity, and any other
 * mode deletes the selected tags from its list and refreshes the screen. As the header buttons'
 * click handler: 0 back, 1 add a tag, 2 save, 3 leave the selection, 4 select all, 5 delete the
 * selected tags after asking, 6 edit the selected tag.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import net.ixvarix.myshare.EditTagActivity;
import net.ixvarix.myshare.FavouritesTagsActivity;
import net.ixvarix.myshare.NewTagActivity;
import net.ixvarix.myshare.R;

public final class FavouritesClickListener implements DialogInterface.OnClickListener, View.OnClickListener
{
    public final int mode;
    public final FavouritesTagsActivity activity;

    public FavouritesClickListener(FavouritesTagsActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        FavouritesTagsActivity activity = this.activity;
        switch (mode)
        {
            case 0:
                activity.finish();
                return;
            default:
                // Keep only the items that are not selected
                ArrayList list = new ArrayList();
                // Null entries are dropped along with the selected ones.
                for (TagItem item : (List<TagItem>) activity.tags)
                {
                    if (item != null && !item.selected)
                    {
                        list.add(item);
                    }
                }
                // The list and UI are rewritten only if something was removed; e.g. tags [a
                // selected, b] leave [b], and since 1 < 2 the list is replaced.
                if (list.size() < activity.tags.size())
                {
                    // The list is cleared and refilled in place, so the activity keeps the same
                    // list object.
                    activity.tags.clear();
                    activity.tags.addAll(list);
                    activity.refreshList();
                    activity.updateSaveButton();
                    activity.updateHeaderMode();
                }
                return;
        }
    }

    @Override
    public final void onClick(View view)
    {
        int serverIndex = activity.favouritesModel.getServerIndex();
        switch (mode)
        {
            case 0:
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                activity.filePickerLauncher.launch(new Intent(activity, NewTagActivity.class)
                        .putExtra("extraServerIndex", serverIndex));
                return;
            case 2:
                // The edited list becomes the server's favourites in the preferences.
                ArrayList saved = new ArrayList();
                for (Object tag : activity.tags)
                {
                    saved.add(TagItem.copyOf((TagItem) tag));
                }
                activity.serverTagsModel.setFavouriteTags(serverIndex, saved);
                AppUtils.saveServerPreferences(activity, activity.getSharedPreferences("net.ixvarix.myshare_preferences", 0), activity.serverTagsModel);
                activity.reloadTags();
                return;
            case 3:
                activity.commitSelection();
                return;
            case 4:
                for (Object tag : activity.tags)
                {
                    ((TagItem) tag).selected = true;
                }
                activity.favouritesModel.save();
                activity.refreshList();
                return;
            case 5:
                new MaterialAlertDialogBuilder(activity)
                        .setMessage(activity.getResources().getQuantityString(R.plurals.favouritesTagsSelectedCount,
                                activity.countSelected(), activity.countSelected()))
                        .setPositiveButton(R.string.favouritesTagsRemove, new FavouritesClickListener(activity, 5))
                        .setNegativeButton(R.string.textCancel, null)
                        .show();
                return;
            default:
                for (int i = 0; i < activity.tags.size(); i++)
                {
                    TagItem item = (TagItem) activity.tags.get(i);
                    if (item.selected)
                    {
                        activity.filePickerLauncher.launch(new Intent(activity, EditTagActivity.class)
                                .putExtra("extraServerIndex", serverIndex)
                                .putExtra("extraTagIndex", i)
                                .putExtra("extraTagValue", item.value)
                                .putExtra("extraTagLabel", item.label)
                                .putExtra("extraTagSelected", item.saved));
                        return;
                    }
                }
        }
    }
}
