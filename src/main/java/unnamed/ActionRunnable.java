/*
 * Packs one of several deferred UI actions into a single Runnable: the integer kind chooses the
 * branch, and first and second hold its operands. Each special constructor fixes kind and where
 * its arguments go. The general constructor takes kind directly, and it is the only shown way to
 * build kinds 1 to 4 and 7. run casts both operands to the types its branch expects, so a
 * mismatched pair fails with ClassCastException. Kind 6 and the default branch can post the same
 * instance again and keep polling until their condition clears.
 */
package unnamed;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class ActionRunnable implements Runnable {
    /**
     * Values 0 to 7 have their own cases in run; any other value, including the 8 set by the swipe
     * constructor, reaches the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The arguments come in the order second, kind, first, unlike the order of the fields.
     */
    public ActionRunnable(Object second, int kind, Object first) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Kind 8 runs the default branch, which drives the behavior's settling and reposts on this
     * view.
     */
    public ActionRunnable(SwipeDismissBehavior swipeDismissBehavior, View view, boolean flag) {
        this.kind = 8;
        this.first = swipeDismissBehavior;
        this.second = view;
    }

    public ActionRunnable(OperationController controller, ArrayList operations, PendingOperation operation) {
        this.kind = 5;
        this.second = operations;
        this.first = operation;
    }

    public ActionRunnable(ItemTouchController controller, ItemRecoverAnimation animation, int ignored) {
        this.kind = 6;
        this.first = controller;
        this.second = animation;
    }

    public ActionRunnable(MenuPresenter first, OverflowPopup second) {
        this.kind = 0;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int currentKind = this.kind;
        int index = 0;
        Object second = this.second;
        Object first = this.first;
        switch (currentKind) {
            case 0:
                // The menu's handler is told of changes first. The popup is shown only while the
                // presenter's menu view is attached to a window. If tryShow fails but an anchor
                // exists, showPopup is forced at offset 0,0.
                OverflowPopup overflowPopup = (OverflowPopup) second;
                MenuPresenter presenter = (MenuPresenter) first;
                MenuData menu = presenter.menu;
                if (menu != null) {
                    MenuItemHandler menuItemHandler = menu.itemHandler;
                    if (menuItemHandler != null) {
                        menuItemHandler.onMenuChanged(menu);
                    }
                }
                View actionButtonView = (View) presenter.menuView;
                if (actionButtonView != null && actionButtonView.getWindowToken() != null) {
                    if (overflowPopup.tryShow()) {
                        presenter.overflowPopup = overflowPopup;
                    } else if (overflowPopup.anchorView != null) {
                        overflowPopup.showPopup(0, 0, false, false);
                        presenter.overflowPopup = overflowPopup;
                    }
                }
                // The field is cleared whether or not the popup appeared.
                presenter.pendingOpenRunnable = null;
                return;
            case 1:
                ((RecreationLifecycleCallbacks) second).currentActivity = first;
                return;
            case 2:
                ((Application) second).unregisterActivityLifecycleCallbacks((RecreationLifecycleCallbacks) first);
                return;
            case 3:
                try {
                    // The three-argument method, which takes a reason string, is preferred;
                    // without it the two-argument variant is used.
                    Method method = RecreationHelper.stopActivityWithReasonMethod;
                    if (method != null) {
                        method.invoke(second, new Object[]{first, Boolean.FALSE, "AppCompat recreation"});
                        return;
                    } else {
                        RecreationHelper.stopActivityMethod.invoke(second, new Object[]{first, Boolean.FALSE});
                        return;
                    }
                } catch (RuntimeException e) {
                    // Only an exception whose exact class is RuntimeException with this message
                    // prefix propagates; subclasses and other messages are dropped silently.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                    return;
                } catch (Throwable t) {
                    // Every other Throwable is logged and ignored.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                    return;
                }
            case 4:
                MyShareCallbacks myShareCallbacks = (MyShareCallbacks) second;
                Typeface typeface = (Typeface) first;
                ShareUtils share = (ShareUtils) myShareCallbacks.target;
                // With no target the typeface is not applied.
                if (share != null) {
                    share.applyTypeface(typeface);
                }
                return;
            case 5:
                ArrayList arrayList = (ArrayList) second;
                PendingOperation result = (PendingOperation) first;
                // The membership check makes a repeat run, or a run after the operation left the
                // list, do nothing. The operation is removed before its state is applied to the
                // owner's view.
                if (arrayList.contains(result)) {
                    arrayList.remove(result);
                    StringFormat.applyState(result.owner.view, result.state);
                    return;
                }
                return;
            case 6:
                ItemRecoverAnimation animation = (ItemRecoverAnimation) second;
                ItemTouchController controller = (ItemTouchController) first;
                RecyclerView recyclerView = controller.recyclerView;
                // The branch acts only while the RecyclerView exists, its s flag is set, the
                // animation is not overridden and the holder still has a position other than -1.
                if (recyclerView != null && recyclerView.s && !animation.overridden && animation.holder.getPosition() != -1) {
                    // Try again later while the item animator or another recover animation is still running
                    RecyclerItemAnimator itemAnimator = controller.recyclerView.getItemAnimator();
                    if (itemAnimator != null && itemAnimator.isRunning()) {
                        // Posting this same instance retries the check later instead of proceeding
                        // while the animator runs.
                        controller.recyclerView.post(this);
                        return;
                    }
                    ArrayList animations = controller.recoverAnimations;
                    int size = animations.size();
                    // A single unfinished recover animation is enough to postpone again.
                    while (index < size) {
                        if (!((ItemRecoverAnimation) animations.get(index)).ended) {
                            controller.recyclerView.post(this);
                            return;
                        }
                        index++;
                    }
                    controller.callback.getClass();
                    return;
                }
                return;
            case 7:
                ((ValueConsumer) second).accept(first);
                return;
            default:
                DragHelper dragHelper = ((SwipeDismissBehavior) first).a;
                // While continueSettling reports more movement, the runnable reposts itself for
                // the next animation frame, so it repeats until settling ends.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    ((View) second).postOnAnimation(this);
                    return;
                }
                return;
        }
    }
}
