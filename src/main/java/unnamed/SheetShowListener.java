/*
 * Opens the server sheet fully once it shows, so every server row is in view.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetShowListener implements DialogInterface.OnShowListener {
    public final View sheetView;

    public SheetShowListener(View sheetView) {
        this.sheetView = sheetView;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        BottomSheetBehavior.from((View) sheetView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
