/*
 * Collection helpers of the preferences readers (ThemedAttrs), and setupInputs for the settings
 * screen's fields.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

   // The keyboard's Done closes the keyboard and leaves the field, so that a focus listener can
   // tidy the value.
   public static void setupInputs(EditText... inputs) {
      for (EditText input : inputs) {
         if (input != null) {
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            input.setOnEditorActionListener((view, actionId, event) -> {
               if (actionId != EditorInfo.IME_ACTION_DONE) {
                  return false;
               }
               InputMethodManager keyboard = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
               keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
               view.clearFocus();
               return true;
            });
         }
      }
   }
}
