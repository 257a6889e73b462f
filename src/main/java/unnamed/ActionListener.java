/*
 * Share screen actions: mode 0 (posted after the send badge is attached) lays the badge out on
 * the send button; mode 1 (a long press on a tag) opens the tag's menu, whose Edit item goes to
 * MyShareCallbacks.
 */
package unnamed;

import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeUtils;

import net.ixvarix.myshare.MyShareTagActivity;
import net.ixvarix.myshare.R;

public final class ActionListener implements Runnable, TagListAdapter.TagListener {
    public final MyShareTagActivity activity;
    public final int mode;

    public ActionListener(MyShareTagActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (activity.badgeAttached) {
            BadgeUtils.setBadgeDrawableBounds(activity.badgeDrawable, activity.sendButton, null);
        }
    }

    @Override
    public void onTag(RecyclerView.ViewHolder holder, TagItem item) {
        PopupMenu popup = new PopupMenu(activity, holder.itemView);
        popup.getMenu().add(0, 1, 0, R.string.editTag);
        MyShareCallbacks callbacks = new MyShareCallbacks(new TagMenuContext(activity, holder));
        popup.setOnMenuItemClickListener(menuItem -> callbacks.onMenuItemClicked(popup.getMenu(), menuItem));
        popup.show();
    }
}
