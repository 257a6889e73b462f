/*
 * Holds a HostActivity; refresh() notifies the host of its controller of a change, then applies
 * PrefKeys to the activity.
 */
package unnamed;

public final class ActivityHelper
{
    public final HostActivity activity;

    public ActivityHelper(HostActivity activity)
    {
        this.activity = activity;
    }

    public final void refresh()
    {
        HostActivity act = this.activity;
        ((HostCallbacks)act.controller.host).notifyChanged();
        PrefKeys.applyTo(act);
    }
}
