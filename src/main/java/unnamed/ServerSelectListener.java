/*
 * A server picked in the share screen's dropdown becomes the current one.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import net.ixvarix.myshare.MyShareTagActivity;

public final class ServerSelectListener implements AdapterView.OnItemClickListener {
    public final MyShareTagActivity activity;

    public ServerSelectListener(MyShareTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectServer(position, false);
    }
}
