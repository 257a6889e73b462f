/*
 * What an upload notification shows: its channel and icon, texts and progress. Built by
 * ThemedAttrs.createBaseNotification and buildProgressNotification.
 */
package unnamed;

public final class NotificationSpec {
   // 2 for the finished-upload channel, 1 for the others.
   public int kind;
   public String channel;
   public int iconRes;
   public String title;
   public String text;
   public String bigText;
   public boolean ongoing;
   public boolean indeterminate;
   public long progress;
   public long max;
   public boolean isFinished;
   public boolean isProgress;
}
