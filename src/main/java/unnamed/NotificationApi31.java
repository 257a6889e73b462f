/*
 * Notification settings that exist from API 31 on.
 */
package unnamed;

import android.app.Notification;

public final class NotificationApi31 {
   // A foreground upload shows its notification at once instead of after the platform's delay.
   public static void configure(Notification.Builder builder) {
      builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
   }
}
