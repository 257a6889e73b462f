/*
 * Holds the state of an alert dialog being built: its theme-derived panel layouts, title, message,
 * custom view, list and three buttons. The constructor reads layout IDs from the alertDialogStyle
 * theme attribute and turns off the window title, and setButton stores each button's text with a
 * Message that later delivers the click.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import java.lang.ref.WeakReference;

import net.ixvarix.myshare.R;

public final class AlertDialogController {

   public final Context context;
   public final DialogHost dialog;
   public final Window window;
   public CharSequence title;
   public CharSequence message;
   public View customView;
   public int checkedItem = -1;
   public AlertController$RecycleListView listView;
   public final boolean showTitle;
   public final int topPanelLayoutId;
   public final int contentPanelLayoutId;
   public final int buttonPanelLayoutId;
   public final int customPanelLayoutId;
   public Drawable icon;
   public TextView titleView;
   public ImageView iconView;
   public TextView messageView;
   public Button positiveButton;
   public CharSequence positiveButtonText;
   public Message positiveButtonMessage;
   public Button negativeButton;
   public CharSequence negativeButtonText;
   public Message negativeButtonMessage;

   public Button neutralButton;
   public CharSequence neutralButtonText;
   public Message neutralButtonMessage;

   public NestedScrollView scrollView;
   public ListAdapter adapter;

   public final DialogButtonHandler dialogRef;
   public final DialogClickHandler buttonHandler = new DialogClickHandler(1, this);

   public AlertDialogController(Context context, DialogHost dialog, Window window) {
      this.context = context;
      this.dialog = dialog;
      this.window = window;
      DialogButtonHandler dialogRef = new DialogButtonHandler();
      
      // The handler reaches the dialog only through a WeakReference, so queued button messages do
      // not hold the dialog itself.
      dialogRef.dialogReference = new WeakReference<DialogHost>(dialog);
      this.dialogRef = dialogRef;
      // Each layout ID defaults to 0 when the style sets none, and showTitle defaults to true.
      TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, DialogStyleables.alertDialog, R.attr.alertDialogStyle, 0);
      topPanelLayoutId = obtainStyledAttributes.getResourceId(0, 0);
      obtainStyledAttributes.getResourceId(2, 0);
      contentPanelLayoutId = obtainStyledAttributes.getResourceId(4, 0);
      obtainStyledAttributes.getResourceId(5, 0);
      buttonPanelLayoutId = obtainStyledAttributes.getResourceId(7, 0);
      customPanelLayoutId = obtainStyledAttributes.getResourceId(3, 0);
      showTitle = obtainStyledAttributes.getBoolean(6, true);
      obtainStyledAttributes.getDimensionPixelSize(1, 0);
      // Recycling must come after the last read, since a recycled TypedArray may not be read
      // again.
      obtainStyledAttributes.recycle();
      // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before the window's
      // content is set.
      dialog.getDelegate().requestWindowFeature(1);
   }

   /**
    * With no child, the container itself is used; otherwise the container is removed from its
    * parent and the child is used. Either chosen view is inflated first if it is a ViewStub, so a
    * stub is replaced by its layout root.
    */
   public static ViewGroup resolveViewGroup(View child, View container) {
      if (child == null) {
         return (ViewGroup)(container instanceof ViewStub ? ((ViewStub) container).inflate() : container);
      } else {
         ViewParent previousParent;
         if (container != null && (previousParent = container.getParent()) instanceof ViewGroup) {
            ((ViewGroup) previousParent).removeView(container);
         }

         return (ViewGroup)(child instanceof ViewStub ? ((ViewStub) child).inflate() : child);
      }
   }

   public final void setButton(
      int whichButton,
      CharSequence text,
      DialogInterface.OnClickListener listener
   ) {
      Message message = null;
      if (listener != null) {
         // The listener is packed into a Message from the button handler together with
         // whichButton; a null listener leaves the Message null.
         message = dialogRef.obtainMessage(whichButton, listener);
      }

      // -1, -2 and -3 match DialogInterface's BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL;
      // any other value stores nothing.
      if (whichButton != -3) {
         if (whichButton != -2) {
            if (whichButton == -1) {
               positiveButtonText = text;
               positiveButtonMessage = message;
            } else {
               k9.h("Button does not exist");
            }
         } else {
            negativeButtonText = text;
            negativeButtonMessage = message;
         }
      } else {
         neutralButtonText = text;
         neutralButtonMessage = message;
      }
   }
}
