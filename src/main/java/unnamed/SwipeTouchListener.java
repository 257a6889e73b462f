/*
 * Feeds the server selector button's touches to its gesture detector; a touch that is no swipe
 * goes on to the button as a click.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import net.ixvarix.myshare.ServerSelectorButton;

public final class SwipeTouchListener implements View.OnTouchListener {
    public final ServerSelectorButton selector;

    public SwipeTouchListener(int mode, ServerSelectorButton selector) {
        this.selector = selector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return selector.gestureDetector.onTouchEvent(event);
    }
}
