/*
 * Carries a horizontal scroll position through view state saving, wrapping the superclass state
 * and exposing a shared creator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class HorizontalScrollSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<HorizontalScrollSavedState> CREATOR = new ParcelCreatorFactory(17);
    public int scrollPosition;

    public HorizontalScrollSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public HorizontalScrollSavedState(Parcel parcel) {
        super(parcel);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The position is written after the base state, so any reader must take the int only after
        // that state.
        parcel.writeInt(this.scrollPosition);
    }

    public final String toString() {
        return "HorizontalScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " scrollPosition=" + this.scrollPosition + "}";
    }
}
