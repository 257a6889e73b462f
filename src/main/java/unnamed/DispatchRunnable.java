/*
 * Wraps one deferred call on a stored target with an int argument, and kind picks which of three
 * calls run makes.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class DispatchRunnable implements Runnable {

    public final int kind;

    public final int value;

    public final Object target;

    public DispatchRunnable(Object _target, int _arg, int _kind) {
        kind = _kind;
        target = _target;
        value = _arg;
    }

    @Override
    public final void run() {
        // Kind 0 passes the value to updateState, and kind 1 applies it to the behavior's view
        // only while that view is still referenced. Any other kind notifies the listener only when
        // the value still equals the task's token.
        switch (kind) {
            case 0:
                final ShareUtils instance = (ShareUtils) target;
                instance.updateState(value);
                break;
            case 1:
                final SideSheetBehavior behavior = (SideSheetBehavior) target;
                View view = (View) behavior.p.get();
                if (view != null) {
                    behavior.z(view, value, false);
                }
                break;
            default:
                final SearchTask task = (SearchTask) target;
                if (value == task.token) {
                    ((SearchListener) task.listener).onSearchStart();
                }
                break;
        }
    }
}
