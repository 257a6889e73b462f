/*
 * Writes the app's error messages to the Android log.
 */
package unnamed;

import android.util.Log;

public final class Logger {
   public static void error(String message) {
      Log.e("MyShare", message);
   }

   public static void log(String message) {
      Log.w("MyShare", message);
   }
}
