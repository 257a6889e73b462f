/*
 * Collection helpers of the preferences readers (ThemedAttrs), and setupInputs for the settings
 * screen's fields.
 */
package unnamed;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class CollectionUtils {
   // Keeps the first of equal elements, in their order.
   public static ArrayList distinct(ArrayList items) {
      return new ArrayList(new LinkedHashSet(items));
   }

   // A copy in the same key order; keys of a map are already distinct.
   public static LinkedHashMap distinctMap(LinkedHashMap map) {
      return new LinkedHashMap(map);
   }

   // The fields show the model's values (refreshUi), so they keep no saved text of their own
   // that would come back as an edit when the activity is recreated.
   public static void setupInputs(EditText... inputs) {
      for (EditText input : inputs) {
         if (input != null) {
            input.setSaveEnabled(false);
         }
      }
   }
}
