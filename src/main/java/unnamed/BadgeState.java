/*
 * Holds the configurable settings of a badge and writes them into a Parcel. The no-argument
 * constructor sets defaults: alpha 255, width, height and gravity -2, and visible true. The int
 * constructor leaves every field at Java's defaults of 0 and null. Boxed values go through
 * writeSerializable, so a null survives the round trip and can mean "not set". The creator must
 * read fields in exactly the order writeToParcel writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class BadgeState implements Parcelable {
   public static final Parcelable.Creator<BadgeState> CREATOR = new ParcelCreatorFactory(5);
   public int contentResId;
   public Integer verticalOffset;
   public int alpha;
   public Integer marginBottom;
   public int width;
   public int pluralRes;
   public int backgroundColor;
   public String text;
   public int height;
   public Integer borderColor;
   public Integer badgeHeight;
   public Boolean expanded;
   public Boolean visible;
   public Integer badgeWidth;
   public Integer paddingTop;
   public Locale locale;
   public Integer marginTop;
   public Integer numberMax;
   public int badgeGravity;
   public Integer badgeTextColor;
   public CharSequence contentDescription;
   public Integer paddingStart;
   public Integer paddingBottom;
   public Integer contentDescriptionRes;
   public Integer marginEnd;
   public Integer paddingEnd;
   public Integer badgeMaxWidth;
   public CharSequence contentDescriptionQuantity;
   public Integer horizontalOffset;
   public Integer badgeColor;
   public Integer marginStart;

   /**
    * Width, height and gravity default to -2, while the int constructor leaves them 0.
    */
   public BadgeState() {
      this.alpha = 255;
      this.width = -2;
      this.height = -2;
      this.badgeGravity = -2;
      this.visible = true;
   }

   public BadgeState(int i) {
   }

   public int describeContents() {
      return 0;
   }

   /**
    * The field order here is the wire format; adding, removing or reordering a write needs the
    * same change on the reading side.
    */
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.backgroundColor);
      dest.writeSerializable(this.badgeTextColor);
      dest.writeSerializable(this.borderColor);
      dest.writeSerializable(this.badgeColor);
      dest.writeSerializable(this.horizontalOffset);
      dest.writeSerializable(this.verticalOffset);
      dest.writeSerializable(this.numberMax);
      dest.writeSerializable(this.contentDescriptionRes);
      dest.writeInt(this.alpha);
      dest.writeString(this.text);
      dest.writeInt(this.width);
      dest.writeInt(this.height);
      dest.writeInt(this.badgeGravity);
      // Both char sequences are written as plain strings, so any styling spans are lost; a null is
      // written as a null string.
      CharSequence contentDescQuantity = this.contentDescription;
      String contentDescriptionString = null;
      dest.writeString(contentDescQuantity != null ? contentDescQuantity.toString() : null);
      contentDescQuantity = this.contentDescriptionQuantity;
      if (contentDescQuantity != null) {
         contentDescriptionString = contentDescQuantity.toString();
      }

      dest.writeString(contentDescriptionString);
      dest.writeInt(this.pluralRes);
      dest.writeSerializable(this.paddingStart);
      dest.writeSerializable(this.paddingEnd);
      dest.writeSerializable(this.paddingTop);
      dest.writeSerializable(this.paddingBottom);
      dest.writeSerializable(this.marginStart);
      dest.writeSerializable(this.marginEnd);
      dest.writeSerializable(this.marginTop);
      dest.writeSerializable(this.badgeHeight);
      dest.writeSerializable(this.marginBottom);
      dest.writeSerializable(this.badgeWidth);
      dest.writeSerializable(this.visible);
      dest.writeSerializable(this.locale);
      dest.writeSerializable(this.expanded);
      dest.writeSerializable(this.badgeMaxWidth);
   }

}
