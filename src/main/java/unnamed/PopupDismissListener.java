/*
 * Forwards a PopupWindow's dismiss event to the owner it was built with, calling that owner's
 * dismiss.
 */
package unnamed;

import android.widget.PopupWindow;

public final class PopupDismissListener
   implements PopupWindow.OnDismissListener
{
   public final PopupOwner owner;

   public PopupDismissListener(PopupOwner owner) {
      this.owner = owner;
   }

   @Override
   public final void onDismiss()
   {
      this.owner.dismiss();
   }
}
