/*
 * Wraps a platform accessibility collection item info for one cell, held as a plain Object field.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Represents the item info of the collection.
 */
public final class CollectionItem {
   public final Object itemInfo;

   public CollectionItem(AccessibilityNodeInfo.CollectionItemInfo itemInfo) {
      this.itemInfo = itemInfo;
   }

   /**
    * Obtains a new instance of the collection item info that is not a heading.
    *
    * @param rowIndex the index of the row
    * @param selected if the item is selected
    * @param rowSpan the number of rows the item spans
    * @param columnIndex the index of the column
    * @param columnSpan the number of columns the item spans
    * @return An instance of collection item info.
    */
   public static CollectionItem obtain(
      int rowIndex,
      boolean selected,
      int rowSpan,
      int columnIndex,
      int columnSpan
   ) {
      // Arguments are reordered for the platform call, whose order is row, row span, column,
      // column span, heading, selected; selected moves last and heading is fixed false.
      return new CollectionItem(
         AccessibilityNodeInfo.CollectionItemInfo.obtain(
            rowIndex,
            rowSpan,
            columnIndex,
            columnSpan,
            false,
            selected
         )
      );
   }
}
