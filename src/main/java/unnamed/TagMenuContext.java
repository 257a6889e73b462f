/*
 * The share screen's tag row whose menu is open.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import net.ixvarix.myshare.MyShareTagActivity;

public final class TagMenuContext {
    public final MyShareTagActivity activity;
    public final RecyclerView.ViewHolder holder;

    public TagMenuContext(MyShareTagActivity activity, RecyclerView.ViewHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }
}
