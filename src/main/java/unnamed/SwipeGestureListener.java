/*
 * Hands a fling on the server selector button to the button, with its horizontal and vertical
 * travel.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import net.ixvarix.myshare.ServerSelectorButton;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ServerSelectorButton selector;

    public SwipeGestureListener(ServerSelectorButton selector, int mode) {
        this.selector = selector;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return e1 != null && selector.onFling(e2.getX() - e1.getX(), e2.getY() - e1.getY(), velocityX);
    }
}
