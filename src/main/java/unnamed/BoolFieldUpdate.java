/*
 * A deep link's tag-suggestion switch for server index.
 */
package unnamed;

/**
 * Deferred write of one server's tag-suggestion preference: run passes the stored index and flag
 * to the settings model reached through the listener's activity.
 */
public final class BoolFieldUpdate implements Runnable {
    public final ServerSwipeListener listener;
    public final int index;
    public final boolean enabled;

    public BoolFieldUpdate(ServerSwipeListener listener, int index, boolean enabled) {
        this.listener = listener;
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        listener.activity.model.setPreferTagSuggestions(index, enabled);
    }
}
