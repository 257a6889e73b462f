/*
 * Splits a server address into a base and a path, normalizes both, and joins them back into one
 * URL string. Parsing trims the input, cuts it at the first slash after any scheme, and falls back
 * to a fixed default path when none is given.
 */
package unnamed;

public final class ServerUrl {
   public final String baseUrl;
   public final String path;

   // Mode 1 normalizes both parts; any other mode stores them as given.
   public ServerUrl(String baseUrl, int mode, String path) {
      switch (mode) {
         case 1: {
            String trimmedBase = trimToEmpty(baseUrl);
            // Strips every trailing slash but stops at one character, so "a//" becomes "a" while
            // "/" stays "/".
            while (trimmedBase.endsWith("/") && trimmedBase.length() > 1) {
               trimmedBase = trimmedBase.substring(0, trimmedBase.length() - 1);
            }
            this.baseUrl = trimmedBase;

            String trimmedPath = trimToEmpty(path);
            if (trimmedPath.isEmpty() || "/".equals(trimmedPath)) {
               trimmedPath = "/MyVector/mysharesend.fcgi";
            } else if (!trimmedPath.startsWith("/")) {
               trimmedPath = "/" + trimmedPath;
            }
            this.path = trimmedPath;
            return;
         }
         default:
            this.baseUrl = baseUrl;
            this.path = path;
            return;
      }
   }

   public static ServerUrl parse(String value) {
      String basePart = trimToEmpty(value);
      if (basePart.isEmpty()) {
         return new ServerUrl("", 1, "/MyVector/mysharesend.fcgi");
      }
      int schemeIndex = basePart.indexOf("://");
      int pathIndex = basePart.indexOf('/', (schemeIndex >= 0 ? schemeIndex + 3 : 0));
      if (pathIndex < 0) {
         pathIndex = -1;
      }
      if (pathIndex >= 0) {
         return new ServerUrl(basePart.substring(0, pathIndex), 1, basePart.substring(pathIndex));
      }
      return new ServerUrl(basePart, 1, "/MyVector/mysharesend.fcgi");
   }

   public String toUrl() {
      if (baseUrl.isEmpty()) {
         return path;
      }
      if (path.isEmpty()) {
         return baseUrl;
      }
      // Joins with exactly one slash: "h/" plus "/x" gives "h/x", "h" plus "x" gives "h/x", and
      // the mixed cases concatenate as they are.
      boolean hasTrailingSlash = baseUrl.endsWith("/");
      boolean hasLeadingSlash = path.startsWith("/");
      if (hasTrailingSlash && hasLeadingSlash) {
         return baseUrl.substring(0, baseUrl.length() - 1) + path;
      }
      if (!hasTrailingSlash && !hasLeadingSlash) {
         return baseUrl + "/" + path;
      }
      return baseUrl + path;
   }

   public static String trimToEmpty(String value) {
      if (value != null) {
         return value.trim();
      }
      return "";
   }
}
