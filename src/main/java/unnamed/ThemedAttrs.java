/*
 * Bundles unrelated helpers behind three untyped fields (context, holder, entries) whose types
 * depend on which constructor built the instance. One use keeps a list of upload servers:
 * reloadServers reads them from SharedPreferences and getServer and findActiveIndex read the list.
 * Another keeps a set of discovered Initializer classes and a map of created components:
 * loadInitializers feeds initializeClass, which recurses through dependencies. A third wraps a
 * TypedArray for styled attributes: obtain, then the getters, then recycleAttributes. Static
 * helpers build upload notification specs, count configured servers and delete token spans.
 * Calling a method that needs another field type than the constructor stored fails with
 * ClassCastException.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ixvarix.myshare.MyShareService;
import net.ixvarix.myshare.PreferencesActivity;
import net.ixvarix.myshare.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods cast the three Object fields to whatever type they need, so each method only
 * works on instances built by the matching constructor.
 */
public final class ThemedAttrs {
   /**
    * Volatile so the double-checked read in getInstance sees a fully built instance without taking
    * the lock.
    */
   public static volatile ThemedAttrs instance;
   public static final Object lock = new Object();
   public static ThemedAttrs legacyInstance;

   /**
    * Holds a Context, a listener list, a Method or a LayoutNode, depending on the constructor and
    * the methods used.
    */
   public Object context;
   public Object holder;
   public Object entries;

   /**
    * Mode 9 keeps the context as given and an empty server list, with no preferences holder, so
    * getPreferences falls back to the context. Any other mode, such as the 0 used by getInstance,
    * keeps the application context, a set for discovered initializer classes and a map for created
    * components.
    */
   public ThemedAttrs(Context context, int mode) {
      switch (mode) {
         case 9:
            this.entries = new ArrayList();
            this.context = context;
            this.holder = null;
            return;
         default:
            this.context = context.getApplicationContext();
            this.entries = new HashSet();
            this.holder = new HashMap();
            return;
      }
   }

   /**
    * Keeps a copy-on-write list in context, an empty map in holder and the runnable in entries.
    */
   public ThemedAttrs(Runnable gettingComponent) {
      this.context = new CopyOnWriteArrayList();
      this.holder = new HashMap();
      this.entries = gettingComponent;
   }

   /**
    * The third method is stored in context, not entries.
    */
   public ThemedAttrs(Method first, Method second, Method third) {
      this.holder = first;
      this.entries = second;
      this.context = third;
   }

   /**
    * Wraps styled attributes; entries stays null until getFont first needs a TypedValue.
    */
   public ThemedAttrs(Context context, TypedArray typedArray) {
      this.context = context;
      this.holder = typedArray;
   }

   public ThemedAttrs() {
   }

   /**
    * Only the context of the first call is used; later calls return the same instance and ignore
    * their argument.
    */
   public static ThemedAttrs getInstance(Context context) {
      if (instance == null) {
         Object monitor = lock;
         synchronized(monitor) {
            if (instance == null) {
               instance = new ThemedAttrs(context, 0);
            }
         }
      }

      return instance;
   }

   /**
    * Returns null outside the list, for example for index -1 or index equal to the size.
    */
   public SearchServer getServer(int index) {
      ArrayList servers = (ArrayList)this.entries;
      return index >= 0 && index < servers.size() ? (SearchServer)servers.get(index) : null;
   }

   /**
    * Maps null to the empty string, so callers can test isEmpty without a null check.
    */
   public static String trimOrEmpty(String value) {
      return value != null ? value.trim() : "";
   }

   // True when every code point is whitespace according to Character.isWhitespace.
   private static boolean isBlank(String value) {
      // Steps by Character.charCount so surrogate pairs are tested as one code point; an empty
      // string counts as blank.
      int length = value.length();
      int codePoint;
      for (int offset = 0; offset < length; offset += Character.charCount(codePoint)) {
         codePoint = value.codePointAt(offset);
         if (!Character.isWhitespace(codePoint)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Title, text and big text depend on whether this is part of a batch (totalUploads above 0).
    * For example, currentUpload 0 and totalUploads 2 give the title "Uploading 1./3". For a single
    * upload with display name D and progress P, the text is "D P" and the big text is "D P", then
    * P on a new line. With no progress text, the big text gets a "..." line when progress is
    * indeterminate or max is not positive.
    */
   public static NotificationSpec buildProgressNotification(int currentUpload, int totalUploads, String uploadName, String progressText, long current, long max, boolean indeterminate) {
      NotificationSpec notification = createBaseNotification("myshare_progress_visible", R.drawable.notif_icon);
      if (totalUploads > 0) {
         notification.title = "Uploading " + (currentUpload + 1) + "./" + (totalUploads + 1);
      } else {
         notification.title = "MyShare";
      }

      String safeUploadName = AppUtils.toDisplayName(uploadName);
      String baseText;
      if (progressText != null && !isBlank(progressText)) {
         // In a batch, a blank raw name shows the progress text alone, even if the display name
         // derived from it is not blank.
         if (totalUploads > 0 && (uploadName == null || isBlank(uploadName))) {
            baseText = progressText;
         } else if (isBlank(safeUploadName)) {
            baseText = progressText;
         } else {
            baseText = safeUploadName + " " + progressText;
         }
      } else {
         // Without progress text the display name alone is used, even if it is blank.
         baseText = safeUploadName;
      }

      notification.text = baseText;
      // In a batch, or when the text is blank, the big text just repeats the text.
      if (totalUploads <= 0 && !isBlank(baseText)) {
         StringBuilder bigText = new StringBuilder(notification.text);
         if (progressText != null && !isBlank(progressText)) {
            bigText.append("\n").append(progressText);
         } else if (indeterminate || max <= 0L) {
            bigText.append("\n...");
         }

         notification.bigText = bigText.toString();
      } else {
         notification.bigText = notification.text;
      }

      // These flags mark the spec as a running, non-dismissable progress notification rather than
      // a finished one.
      notification.ongoing = true;
      notification.indeterminate = indeterminate;
      notification.progress = current;
      notification.max = max;
      notification.isFinished = false;
      notification.isProgress = true;
      return notification;
   }

   /**
    * Kind is 2 only for the finished-upload channel and 1 for every other channel.
    */
   public static NotificationSpec createBaseNotification(String channel, int iconRes) {
      NotificationSpec notification = new NotificationSpec();
      notification.kind = "myshare_upload_finished".equals(channel) ? 2 : 1;
      notification.channel = channel;
      notification.iconRes = iconRes;
      return notification;
   }

   /**
    * Needs holder to be the MyShareService and entries the SearchServer. The category is "status"
    * for the finished-upload channel and "service" otherwise. With openSettings, tapping the
    * notification opens PreferencesActivity, carrying the target's server index only when it is
    * not negative.
    */
   public Notification.Builder createNotificationBuilder(String channelId, String title, String text, int iconRes, boolean autoCancel, boolean onlyAlertOnce, boolean openSettings) {
      Context service = (MyShareService)this.holder;
      Notification.Builder builder = new Notification.Builder(service.getApplicationContext(), channelId)
            .setTicker(null)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(iconRes)
            .setAutoCancel(autoCancel)
            .setOnlyAlertOnce(onlyAlertOnce)
            .setCategory("myshare_upload_finished".equals(channelId) ? "status" : "service");
      if (openSettings) {
         Intent intent = new Intent(service, PreferencesActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         int serverIndex = ((SearchServer)this.entries).serverIndex;
         if (serverIndex >= 0) {
            intent.putExtra("extraServerIndex", serverIndex);
         }

         // The server index doubles as the request code so each server gets its own pending intent
         builder.setContentIntent(PendingIntent.getActivity(service, serverIndex < 0 ? 0 : serverIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      }

      // The extra configuration is applied on API 31 and later, for every channel except the
      // finished-upload one.
      if (!"myshare_upload_finished".equals(channelId) && Build.VERSION.SDK_INT >= 31) {
         NotificationApi31.configure(builder);
      }

      return builder;
   }
   /**
    * Returns the first server with a URL. It returns 0 when none has one, which also covers the
    * single placeholder server that reloadServers adds.
    */
   public int findActiveIndex() {
      ArrayList servers = (ArrayList)this.entries;

      for(int index = 0; index < servers.size(); ++index) {
         if (((SearchServer)servers.get(index)).url != null) {
            return index;
         }
      }

      return 0;
   }

   /**
    * A stored server_count always wins. Otherwise it scans indices 4 down to 0 and returns the
    * highest configured index plus one. For example, if only index 2 has a user name, the result
    * is 3, and with nothing configured it is 1. The secret store is read only when no plain
    * preference matched and a context is given.
    */
   public static int getServerCount(Context context, SharedPreferences prefs) {
      if (prefs.contains("server_count")) {
         return prefs.getInt("server_count", 1);
      } else {
         int count = 1;

         for(int index = 4; index >= 0; --index) {
            boolean hasServerConfig = hasNonBlankValue(prefs, PrefKeys.indexedKey("host_url", index)) || hasNonBlankValue(prefs, PrefKeys.legacyUrlKey(index)) || hasNonBlankValue(prefs, PrefKeys.indexedKey("http_user", index));
            if (!hasServerConfig && context != null) {
               hasServerConfig = PrefKeys.readSecret(context, PrefKeys.indexedKey("http_password", index)) != null;
            }

            if (hasServerConfig) {
               return index + 1;
            }
         }

         return count;
      }
   }

   /**
    * A SharedPreferences in holder wins. Otherwise it opens the package's default-named
    * preferences file from the context. It returns null, after logging, when neither is available,
    * so callers that dereference the result will then throw.
    */
   public SharedPreferences getPreferences() {
      SharedPreferences prefs = (SharedPreferences)this.holder;
      if (prefs != null) {
         return prefs;
      } else {
         Context context = (Context)this.context;
         if (context != null) {
            String name = context.getPackageName() + "_preferences";
            return context.getSharedPreferences(name, 0);
         } else {
            Logger.error("Preferences requires either SharedPreferences or Context");
            return null;
         }
      }
   }

   /**
    * Null, empty and whitespace-only values all count as absent.
    */
   public static boolean hasNonBlankValue(SharedPreferences prefs, String key) {
      String value = prefs.getString(key, (String)null);
      return value != null && !value.trim().isEmpty();
   }

   /**
    * Reads a JSON array of objects with label, value and selected fields. Entries whose label and
    * value are both blank after trimming are skipped, and non-object elements are ignored. A parse
    * error is logged and the tags read so far are kept. A missing key or an empty string gives an
    * empty list.
    */
   public ArrayList getFavouriteTags(int serverIndex) {
      String key = "favouriteTags_" + serverIndex;
      if (!this.getPreferences().contains(key)) {
         return new ArrayList();
      } else {
         ArrayList tags = new ArrayList();
         String raw = this.getPreferences().getString(key, "");
         if (raw.isEmpty()) {
            return tags;
         } else {
            try {
               JSONArray array = new JSONArray(raw);

               for(int index = 0; index < array.length(); ++index) {
                  JSONObject favourite = array.optJSONObject(index);
                  if (favourite != null) {
                     String label = trimOrEmpty(favourite.optString("label", ""));
                     String value = trimOrEmpty(favourite.optString("value", ""));
                     if (!label.isEmpty() || !value.isEmpty()) {
                        TagItem tag = new TagItem(label, value);
                        tag.kind = 1;
                        if (favourite.optBoolean("selected", false)) {
                           tag.saved = true;
                        }

                        tags.add(tag);
                     }
                  }
               }
            } catch (JSONException e) {
               Log.w("Preferences", "Failed to parse favourite tags for server " + serverIndex, e);
            }

            return CollectionUtils.distinct(tags);
         }
      }
   }

   /**
    * Stored tag strings come first, then any tag from the usage map not already present; the
    * LinkedHashSet keeps that order. Example: stored ["a","b"] and usage {"b":3,"c":1} give a, b,
    * c. Malformed stored JSON is logged and contributes only what was parsed before the error.
    */
   public ArrayList getStoredTags(int serverIndex) {
      LinkedHashSet mergedTags = new LinkedHashSet();
      ArrayList storedTags = new ArrayList();
      String raw = this.getPreferences().getString("storedTags_" + serverIndex, "");
      if (!raw.isEmpty()) {
         try {
            JSONArray array = new JSONArray(raw);

            for(int index = 0; index < array.length(); ++index) {
               String tag = trimOrEmpty(array.optString(index, ""));
               if (!tag.isEmpty() && !storedTags.contains(tag)) {
                  storedTags.add(tag);
               }
            }
         } catch (JSONException e) {
            Log.w("Preferences", "Failed to parse stored tags for server " + serverIndex, e);
         }

         storedTags = CollectionUtils.distinct(storedTags);
      }

      mergedTags.addAll(storedTags);
      mergedTags.addAll(this.getTagUsage(serverIndex).keySet());
      return CollectionUtils.distinct(new ArrayList(mergedTags));
   }

   /**
    * Reads a JSON object mapping tag to count. It keeps trimmed, non-empty tags whose count is
    * positive, in the object's key order. optLong yields 0 for a non-numeric value, so such
    * entries are dropped.
    */
   public LinkedHashMap getTagUsage(int serverIndex) {
      LinkedHashMap usage = new LinkedHashMap();
      String raw = this.getPreferences().getString("storedTagUsage_" + serverIndex, "");
      if (raw.isEmpty()) {
         return usage;
      } else {
         try {
            JSONObject object = new JSONObject(raw);
            Iterator iterator = object.keys();

            while(iterator.hasNext()) {
               String tag = trimOrEmpty((String)iterator.next());
               if (!tag.isEmpty()) {
                  long count = object.optLong(tag, 0L);
                  if (count > 0L) {
                     usage.put(tag, count);
                  }
               }
            }
         } catch (JSONException e) {
            Log.w("Preferences", "Failed to parse stored tag usage for server " + serverIndex, e);
         }

         return CollectionUtils.distinctMap(usage);
      }
   }

   /**
    * Rebuilds the shared server list for every index below the server count. An index is skipped
    * when its base URL is empty, its URL string is null or a single character, or the URL is
    * malformed. New servers are collected in a separate list and copied into the shared list in
    * place, so holders of that list see the new contents. If no server loads, one placeholder with
    * a null URL and both flags on is added, so the list is never empty.
    */
   public void reloadServers() {
      ArrayList targetServers = (ArrayList)this.entries;
      SharedPreferences preferences = this.getPreferences();
      ArrayList loadedServers = new ArrayList();
      Context context = (Context)this.context;
      int serverCount = getServerCount(context, preferences);

      for(int index = 0; index < serverCount; ++index) {
         SearchServer server = null;
         ServerUrl config = AppUtils.readServerConfig(preferences, index);
         if (!config.baseUrl.isEmpty()) {
            String rawUrl = config.toUrl();
            URL url = null;
            if (rawUrl == null) {
               url = null;
            } else if (rawUrl.length() > 1) {
               try {
                  url = new URL(rawUrl);
               } catch (MalformedURLException e) {
                  Log.e("Preferences", "Invalid URL: " + rawUrl);
               }
            }

            if (url != null) {
               // Empty user names and passwords become null, so the server sees no credentials
               // rather than empty ones.
               String user = preferences.getString(PrefKeys.indexedKey("http_user", index), "");
               if (user != null && user.isEmpty()) {
                  user = null;
               }

               String password = null;
               if (context != null) {
                  String key = PrefKeys.indexedKey("http_password", index);
                  password = PrefKeys.readSecret(context, key);
                  if (password != null && password.isEmpty()) {
                     password = null;
                  }
               }

               boolean preferExifDate = false;
               // Each per-server flag falls back to the global flag, and that defaults to true
               // when unset.
               boolean preferExifDateGlobal = preferences.getBoolean("prefer_exif_date", true);
               preferExifDate = preferences.getBoolean(PrefKeys.indexedKey("prefer_exif_date", index), preferExifDateGlobal);
               boolean useTagSuggestions = false;
               boolean tagSuggestionsGlobal = preferences.getBoolean("prefer_tag_suggestions", true);
               useTagSuggestions = preferences.getBoolean(PrefKeys.indexedKey("prefer_tag_suggestions", index), tagSuggestionsGlobal);
               String tagSuggestionsPath = preferences.getString(PrefKeys.indexedKey("tag_suggestions_path", index), "/share/scripts/autocomplete/sharetag.fcgi?_charset=UTF-8&q=");
               tagSuggestionsPath = PrefKeys.normalizeTagPath(tagSuggestionsPath);
               server = new SearchServer(url, user, password, preferExifDate, useTagSuggestions, tagSuggestionsPath);
               server.serverIndex = index;
            }
         }

         if (server != null) {
            loadedServers.add(server);
         }
      }

      if (loadedServers.isEmpty()) {
         loadedServers.add(new SearchServer((URL)null, (String)null, (String)null, true, true, "/share/scripts/autocomplete/sharetag.fcgi?_charset=UTF-8&q="));
      }

      targetServers.clear();
      targetServers.addAll(loadedServers);
   }

   /**
    * Releases the TypedArray; no attribute getter may be called on this instance afterwards.
    */
   public void recycleAttributes() {
      ((TypedArray)this.holder).recycle();
   }

   /**
    * Passes 0 as the default style resource, so only the theme attribute defStyleAttr supplies
    * defaults. The caller owns the result and must call recycleAttributes when done.
    */
   public static ThemedAttrs obtain(Context context, AttributeSet attrs, int[] styleable, int defStyleAttr) {
      TypedArray a = context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0);
      ThemedAttrs view = new ThemedAttrs(context, a);
      return view;
   }
   /**
    * A resource reference is resolved through AppCompatResources first. The TypedArray's own lookup is
    * used when the attribute is absent, has no resource id, or the helper returns null.
    */
   public ColorStateList getColorStateList(int index) {
      TypedArray array = (TypedArray)this.holder;
      if (array.hasValue(index)) {
         int resourceId = array.getResourceId(index, 0);
         if (resourceId != 0) {
            ColorStateList colors = AppCompatResources.getColorStateList((Context)this.context, resourceId);
            if (colors != null) {
               return colors;
            }
         }
      }

      return array.getColorStateList(index);
   }

   /**
    * Unlike getColorStateList, a non-zero resource id returns the helper's result directly, with
    * no fallback to the TypedArray even when that result is null.
    */
   public Drawable getDrawable(int index) {
      TypedArray array = (TypedArray)this.holder;
      if (array.hasValue(index)) {
         int resourceId = array.getResourceId(index, 0);
         if (resourceId != 0) {
            return AppCompatResources.getDrawable((Context)this.context, resourceId);
         }
      }

      return array.getDrawable(index);
   }
   /**
    * The TypedValue in entries is created once and reused on later calls. The result is null when
    * the attribute has no resource id or the context is restricted; otherwise the font loader gets
    * the cookie and callback target.
    */
   public Typeface getFont(int index, int cookie, ResourcesCompat.FontCallback target) {
      int resourceId = ((TypedArray)this.holder).getResourceId(index, 0);
      if (resourceId != 0) {
         if ((TypedValue)this.entries == null) {
            this.entries = new TypedValue();
         }

         Context ctx = (Context)this.context;
         TypedValue value = (TypedValue)this.entries;
         return !ctx.isRestricted() ? ResourcesCompat.getFont(ctx, resourceId, value, cookie, target) : null;
      } else {
         return null;
      }
   }
}
