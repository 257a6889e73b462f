/*
 * The settings screen's model: the values of up to five servers as the screen edits them, kept in
 * the saved state under the keys below, so they outlive a recreated activity. AppUtils fills it
 * from the preferences (loadServerPreferences) and writes it back (saveServerPreferences); both end
 * with markInitialized, which makes the current values the unchanged ones. Every edit through a
 * setter marks the model changed, and an edit of one server also that server's modified flag.
 */
package unnamed;

import android.util.SparseArray;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public final class ServerPrefsModel extends ViewModel {
   public final SavedStateHandle state;
   // Certificate description of each server's last connection test, shown from its trust icon.
   public final SparseArray<CharSequence> trustedCaTexts = new SparseArray<>();

   public ServerPrefsModel(SavedStateHandle state) {
      this.state = state;
   }

   public static String urlKey(int index) {
      return "serverUrl_" + index;
   }

   public static String sendPathKey(int index) {
      return "serverPostDocPath_" + index;
   }

   public static String userKey(int index) {
      return "serverUser_" + index;
   }

   public static String passwordKey(int index) {
      return "serverPassword_" + index;
   }

   public static String exifDateKey(int index) {
      return "serverPreferExifDate_" + index;
   }

   // Whether the server's tag suggestions are on.
   public static String notifyKey(int index) {
      return "serverTagSuggestions_" + index;
   }

   public static String tagSuggestionsKey(int index) {
      return "serverTagSuggestionsPath_" + index;
   }

   // The server's favourite tags.
   public static String cacheKey(int index) {
      return "serverFavouriteTags_" + index;
   }

   public static String modifiedFlagKey(int index) {
      return "serverModified_" + index;
   }

   private Object get(String key, Object defaultValue) {
      Object value = state.get(key);
      return value != null ? value : defaultValue;
   }

   // Stores an edited value; index -1 is a value of no single server.
   private void change(String key, Object value, int index) {
      state.set(key, value);
      state.set("changed", Boolean.TRUE);
      if (index >= 0) {
         state.set(modifiedFlagKey(index), Boolean.TRUE);
      }
   }

   public int getServerCount() {
      return (Integer) get("serverCount", 1);
   }

   public void setServerCount(int count) {
      change("serverCount", count, -1);
   }

   public int getSelectedServerIndex() {
      return (Integer) get("selectedServerIndex", 0);
   }

   public void setSelectedServerIndex(int index) {
      state.set("selectedServerIndex", index);
   }

   public int getPreselectedIndex() {
      return (Integer) get("preselectedServerIndex", 0);
   }

   public void setPreselectedIndex(int index) {
      change("preselectedServerIndex", index, -1);
   }

   public String getUrl(int index) {
      return (String) get(urlKey(index), "");
   }

   public String getPostDocPath(int index) {
      return (String) get(sendPathKey(index), "/MyVector/mysharesend.fcgi");
   }

   public String getUsername(int index) {
      return (String) get(userKey(index), "");
   }

   public String getPassword(int index) {
      return (String) get(passwordKey(index), "");
   }

   public void setServer(int index, String url, String postDocPath, String user) {
      change(urlKey(index), url, index);
      change(sendPathKey(index), postDocPath, index);
      change(userKey(index), user, index);
   }

   public void setUrl(int index, String url) {
      change(urlKey(index), url, index);
   }

   public void setPostDocPath(int index, String postDocPath) {
      change(sendPathKey(index), postDocPath, index);
   }

   public void setUsername(int index, String user) {
      change(userKey(index), user, index);
   }

   public void setPassword(String password, int index) {
      change(passwordKey(index), password, index);
   }

   public boolean isPreferExif(int index) {
      return (Boolean) get(exifDateKey(index), Boolean.TRUE);
   }

   public void setPreferExif(int index, boolean preferExif) {
      change(exifDateKey(index), preferExif, index);
   }

   public boolean isTagSuggestionsEnabled(int index) {
      return (Boolean) get(notifyKey(index), Boolean.TRUE);
   }

   public void setPreferTagSuggestions(int index, boolean enabled) {
      change(notifyKey(index), enabled, index);
   }

   public String getTagSuggestionsPath(int index) {
      return (String) get(tagSuggestionsKey(index), "/share/scripts/autocomplete/sharetag.fcgi?_charset=UTF-8&q=");
   }

   public void setTagSuggestionsPath(int index, String path) {
      change(tagSuggestionsKey(index), path, index);
   }

   public ArrayList<TagItem> getFavouriteTags(int index) {
      return (ArrayList<TagItem>) state.get(cacheKey(index));
   }

   public void setFavouriteTags(int index, ArrayList<TagItem> tags) {
      change(cacheKey(index), tags, index);
   }

   // The connection test's status line for the server.
   public void setStatusText(String text, int index) {
      state.set("serverStatusText_" + index, text);
   }

   // A server that a deep link changed: its stored tags belong to the old server and are dropped
   // on save, and its favourites wait until then.
   public void setModified(int index, boolean modified) {
      ArrayList<Integer> servers = getStoredServerIds();
      servers.remove(Integer.valueOf(index));
      if (modified) {
         servers.add(index);
      }
      state.set("serversModifiedByDeepLink", servers);
   }

   public ArrayList<Integer> getStoredServerIds() {
      ArrayList<Integer> servers = (ArrayList<Integer>) state.get("serversModifiedByDeepLink");
      return servers != null ? new ArrayList<>(servers) : new ArrayList<>();
   }

   public boolean hasChanges() {
      return Boolean.TRUE.equals(state.get("changed"));
   }

   public ArrayList<Integer> getChangedServers() {
      ArrayList<Integer> servers = new ArrayList<>();
      for (int i = 0; i < 5; i++) {
         if (Boolean.TRUE.equals(state.get(modifiedFlagKey(i)))) {
            servers.add(i);
         }
      }
      return servers;
   }

   public void markInitialized() {
      state.set("initialized", Boolean.TRUE);
      state.set("changed", Boolean.FALSE);
      for (int i = 0; i < 5; i++) {
         state.remove(modifiedFlagKey(i));
      }
   }

   // The slot left over at the end after a removal: it drops out of the server count, with its
   // test results.
   public void resetEntry(int index) {
      setServerCount(index);
      state.remove("serverTrustStatus_" + index);
      state.remove("serverStatusText_" + index);
      trustedCaTexts.remove(index);
   }
}
