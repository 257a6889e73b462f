/*
 * Wraps an inflated MaterialButton that can be clicked and also swiped sideways to change the
 * selected server. Touches on the inner button go to SwipeTouchListener, and a gesture detector is
 * also built with SwipeGestureListener. onFling judges whether a movement is a swipe and, if so,
 * steps the selected server on swipeListener's PreferencesActivity, wrapping around the ends, and
 * then refreshes that activity's UI.
 */
package net.ixvarix.myshare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import unnamed.ServerSwipeListener;
import unnamed.SwipeGestureListener;
import unnamed.SwipeTouchListener;

public class ServerSelectorButton extends FrameLayout {
    public float downX, downY;
    public static final int INITIAL_OFFSET = 0;
    public final int swipeThreshold, minFlingVelocity;
    public boolean isSwiping;
    public final MaterialButton button;
    public final GestureDetector gestureDetector;
    public ServerSwipeListener swipeListener;

    public ServerSelectorButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        ViewConfiguration vc = ViewConfiguration.get(context);
        // A swipe must move four times the platform touch slop horizontally, so small drags during
        // a tap still count as clicks.
        this.swipeThreshold = vc.getScaledTouchSlop() * 4;
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();

        LayoutInflater.from(context).inflate(R.layout.view_server_selector_button, this, true);
        button = findViewById(R.id.btnSelectServerInternal);
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this, 1));
        button.setOnTouchListener(new SwipeTouchListener(1, this));
    }

    public final void resetPressed() {
        if (button == null) {
            return;
        }

        button.setPressed(false);
        button.refreshDrawableState();
    }

    /**
     * Returns true when the movement was taken as a swipe, false when it should be treated as an
     * ordinary touch.
     */
    public final boolean onFling(float dX, float dY, float velocity) {
        boolean consumed = false;

        if (swipeListener == null) {
            return consumed;
        }

        float belowTheThreshold = Math.abs(dX);
        // Horizontal distance must reach the threshold and exceed the vertical distance: with a
        // threshold of 96, dX = -120 and dY = 30 qualify, while dX = 50 does not.
        consumed = belowTheThreshold >= swipeThreshold && Math.abs(dX) > Math.abs(dY);
        if (!consumed) {
            return false;
        } else if (velocity == 0 || Math.abs(velocity) >= minFlingVelocity) {
            boolean isRightSwipe = dX < 0;
            // Clears the pressed highlight so the button does not stay pressed after a swipe.
            resetPressed();

            // Cycle the selected server forward or backward, wrapping around.
            PreferencesActivity activity = swipeListener.activity;
            if (isRightSwipe) {
                int serverCount = activity.model.getServerCount();
                // With one or no server nothing changes, but the swipe is still reported as
                // consumed.
                if (serverCount > 1) {
                    // floorMod wraps both ways: with 3 servers, index 2 + 1 gives 0, and below
                    // index 0 - 1 gives 2 where % would give -1.
                    int nextIndex = Math.floorMod(activity.model.getSelectedServerIndex() + 1, serverCount);
                    activity.model.setSelectedServerIndex(nextIndex);
                    activity.refreshUi();
                }
            } else {
                int serverCount = activity.model.getServerCount();
                if (serverCount > 1) {
                    int previousIndex = Math.floorMod(activity.model.getSelectedServerIndex() - 1, serverCount);
                    activity.model.setSelectedServerIndex(previousIndex);
                    activity.refreshUi();
                }
            }
            return true;
        }

        return false;
    }

    public void setButtonText(CharSequence text) {
        if (button != null) {
            button.setText(text);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    public void setOnServerSwipeListener(ServerSwipeListener listener) {
        this.swipeListener = listener;
    }


}
