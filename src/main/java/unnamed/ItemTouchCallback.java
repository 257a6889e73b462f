/*
 * Drag to reorder the favourites; the moved list enables Save.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import net.ixvarix.myshare.FavouritesTagsActivity;

public final class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    public final FavouritesTagsActivity activity;

    public ItemTouchCallback(FavouritesTagsActivity activity) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.activity = activity;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView list, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        Collections.swap(activity.tags, from.getAdapterPosition(), to.getAdapterPosition());
        activity.tagListAdapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
        activity.updateSaveButton();
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {}
}
