/*
 * One configured upload server as ThemedAttrs.reloadServers reads it from the preferences: the
 * upload URL (host plus post path), the basic-auth user and password (null when empty), and its
 * EXIF-date and tag-suggestion settings, and the index of its settings slot. A server whose
 * uploads keep the EXIF date needs the media-location permission to read unredacted files.
 */
package unnamed;

import java.net.URL;

public final class SearchServer {
   public final URL url;
   public final String user;
   public final String password;
   public final boolean preferExifDate;
   public final boolean useTagSuggestions;
   public final String tagSuggestionsPath;
   public final boolean needsMediaLocation;
   public int serverIndex = -1;

   public SearchServer(URL url, String user, String password, boolean preferExifDate, boolean useTagSuggestions, String tagSuggestionsPath) {
      this.url = url;
      this.user = user;
      this.password = password;
      this.preferExifDate = preferExifDate;
      this.useTagSuggestions = useTagSuggestions;
      this.tagSuggestionsPath = tagSuggestionsPath;
      this.needsMediaLocation = preferExifDate;
   }
}
