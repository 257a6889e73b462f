/*
 * One row of the server sheet: selects its server and closes the sheet.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class ServerItemClickListener implements View.OnClickListener {
    public final PreferencesCallback callback;
    public final int index;
    public final Dialog dialog;

    public ServerItemClickListener(PreferencesCallback callback, int index, Dialog dialog) {
        this.callback = callback;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        callback.onServerSelected(index);
        dialog.dismiss();
    }
}
