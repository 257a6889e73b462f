/*
 * Dialog button handler for FavouritesTagsActivity: mode 0 finishes the activity, and any other
 * mode deletes the selected tags from its list and refreshes the screen.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import net.ixvarix.myshare.FavouritesTagsActivity;

public final class FavouritesClickListener implements DialogInterface.OnClickListener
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
                    activity.onTagsChanged();
                    activity.updateMenu();
                }
                return;
        }
    }
}
