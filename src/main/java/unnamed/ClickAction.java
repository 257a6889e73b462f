/*
 * Long press on a favourite (mode 8): starts dragging it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import net.ixvarix.myshare.FavouritesTagsActivity;

/**
 * Long-press action on a favourites row: onTag passes the row's view holder to the activity's
 * ItemTouchHelper, which starts dragging that row.
 */
public final class ClickAction implements TagListAdapter.TagListener {
    public final int mode;
    public final FavouritesTagsActivity activity;

    public ClickAction(int mode, FavouritesTagsActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onTag(RecyclerView.ViewHolder holder, TagItem item) {
        activity.itemTouchHelper.startDrag(holder);
    }
}
