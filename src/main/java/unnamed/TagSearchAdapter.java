/*
 * The tag suggestions of the new-tag and edit-tag screens: one text row per tag; a click hands
 * the tag to the listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class TagSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface Listener {
        void onTagClick(String tag);
    }

    /**
     * The list can be replaced as a whole through setItems.
     */
    public ArrayList<String> items;
    public final Listener listener;

    public TagSearchAdapter(ArrayList<String> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(ArrayList<String> items) {
        // Null results become an empty list, so getItemCount returns 0 instead of failing.
        this.items = items != null ? items : new ArrayList<>();
        // The whole list is refreshed, because the new list need not share any rows with the old
        // one.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RecyclerView.ViewHolder(row) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String tag = items.get(position);
        ((TextView) holder.itemView).setText(tag);
        // The click captures this bind's tag, so a recycled row always reports the text it
        // currently shows.
        holder.itemView.setOnClickListener(v -> listener.onTagClick(tag));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
