/*
 * Joins the parts of a message in order (AppUtils.describeNetworkError).
 */
package unnamed;

public final class StringConcat {
   public static String join(String... parts) {
      return String.join("", parts);
   }
}
