/*
 * Passes each key event to the wrapped handler's dispatchKeyEvent and returns that result
 * unchanged.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventForwarder implements KeyEventDelegate {

    public final KeyEventHandler handler;

    public KeyEventForwarder(KeyEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onKeyEvent(KeyEvent keyEvent) {
        return handler.dispatchKeyEvent(keyEvent);
    }
}
