/*
 * Observes the share screen's permission answers (mode 3): a pending send goes on once nothing
 * more needs asking.
 */
package unnamed;

import androidx.lifecycle.Observer;

import net.ixvarix.myshare.MyShareTagActivity;

public final class LifecycleObserver implements Observer<Object> {
    public final MyShareTagActivity activity;
    public final int mode;

    public LifecycleObserver(MyShareTagActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onChanged(Object granted) {
        if (activity.awaitingSend && activity.ensureNotificationPermission()) {
            activity.handleShareIntent();
        }
    }
}
