/*
 * A tag as the lists show it: its label, the value sent to the server, its kind (1 for a
 * favourite) and whether it is selected.
 */
package unnamed;

public final class TagItem {
   public String label;
   public String value;
   public int kind;
   public boolean selected;

   public TagItem(String label, String value) {
      this.label = label;
      this.value = value;
   }
}
