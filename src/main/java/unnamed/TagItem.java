/*
 * A tag as the lists show it: its label, the value sent to the server, its kind (1 for a
 * favourite), whether it is selected in the list, whether a favourite is preselected (saved) on
 * the share screen, and its last use.
 */
package unnamed;

import java.util.Objects;

public final class TagItem implements java.io.Serializable {
   public String label;
   public String value;
   public int kind;
   public boolean selected;
   public boolean saved;
   public Long lastUsed;

   public TagItem(String label, String value) {
      this.label = label;
      this.value = value;
   }

   public static TagItem copyOf(TagItem item) {
      TagItem copy = new TagItem(item.label, item.value);
      copy.kind = item.kind;
      copy.selected = item.selected;
      copy.saved = item.saved;
      copy.lastUsed = item.lastUsed;
      return copy;
   }

   // Two favourites are the same when their label, value and preselected flag are.
   @Override
   public boolean equals(Object other) {
      return other instanceof TagItem && Objects.equals(label, ((TagItem) other).label)
            && Objects.equals(value, ((TagItem) other).value) && saved == ((TagItem) other).saved;
   }

   @Override
   public int hashCode() {
      return Objects.hash(label, value, saved);
   }
}
