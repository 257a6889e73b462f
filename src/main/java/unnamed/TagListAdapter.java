/*
 * Tag list of the share and favourites screens: one checked row per tag (its label, else its
 * value, and the last use when known). A tap toggles the tag's selection and tells onTagToggle; a
 * long press tells onTagClick.
 */
package unnamed;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface TagListener {
        void onTag(RecyclerView.ViewHolder holder, TagItem item);
    }

    /**
     * A raw List: each element must be a TagItem, because onBindViewHolder casts it.
     */
    public List items;
    /**
     * Either listener may be null; taps and long presses then only do their built-in part.
     */
    public TagListener onTagClick;
    public TagListener onTagToggle;

    public TagListAdapter(List items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        // The empty anonymous subclass exists because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(row) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagItem item = (TagItem) items.get(position);
        CheckedTextView row = (CheckedTextView) holder.itemView;
        // Example: label "Holiday" with value "hol" shows "Holiday  hol"; a null or empty label
        // shows "hol" alone.
        String text = item.label != null && !item.label.isEmpty() ? item.label + "  " + item.value : item.value;
        if (item.lastUsed != null) {
            // lastUsed is passed to DateUtils as milliseconds and shown relative to now, such as
            // "(3 days ago)".
            text += "  (" + DateUtils.getRelativeTimeSpanString(item.lastUsed) + ")";
        }
        row.setText(text);
        row.setChecked(item.selected);
        // Listeners are set again at every bind because rows are recycled, and each one captures
        // the item of this bind.
        row.setOnClickListener(v -> {
            // The toggle changes the shared TagItem itself, so the selection outlives the row
            // view.
            item.selected = !item.selected;
            row.setChecked(item.selected);
            if (onTagToggle != null) onTagToggle.onTag(holder, item);
        });
        row.setOnLongClickListener(v -> {
            if (onTagClick != null) onTagClick.onTag(holder, item);
            // Without a long-press listener this returns false, so the press is not consumed.
            return onTagClick != null;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
