/*
 * Parcelable base that stores a parent state, using the shared EmptyState sentinel where none
 * exists.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class SavedStateBase implements Parcelable {
   public static final EmptySuperState EmptyState = new EmptySuperState();
   public static final Parcelable.Creator<SavedStateBase> CREATOR = new StateCreator(0);
   public final Parcelable superState;

   public final int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int i) {
      parcel.writeParcelable(this.superState, i);
   }

   public SavedStateBase() {
      superState = null;
   }

   public SavedStateBase(Parcel parcel, ClassLoader loader) {
      Parcelable parcelable = parcel.readParcelable(loader);
      // A parcel holding no parent state yields EmptyState, so superState is never null after
      // reading.
      if (parcelable == null) {
         parcelable = EmptyState;
      }

      superState = parcelable;
   }

   public SavedStateBase(Parcelable parcelable) {
      if (parcelable == null) {
         k9.h("superState must not be null");
         throw null;
      } else {
         // Passing EmptyState back in stores null, so the sentinel never becomes a real parent
         // state; a null argument ends in a throw.
         this.superState = parcelable == EmptyState ? null : parcelable;
      }
   }
}
