/*
 * Static helpers for an Android app, plus abstract hooks for subclasses. The helpers turn theme
 * attributes into colors, drawables, dimensions, flags and motion easings, parsing cubic-bezier
 * and path strings into PathInterpolators. They also find parent activities from manifest data and
 * compute list scrollbar extents, offsets and ranges. Up to five server slots are read from and
 * written to SharedPreferences: readServerConfig migrates a legacy combined URL key into separate
 * host and path keys while loading, and saveServerPreferences writes the same keys back, keeping
 * AES/GCM-encrypted passwords in a second private preferences file. Other helpers size a multipart
 * upload body, describe network failures, read emoji metadata from a font buffer, check
 * permissions together with their app ops, and dispatch key events below API 28, caching
 * reflective lookups in the four static fields.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.SavedStateHandle;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.crypto.Cipher;

import net.ixvarix.myshare.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppUtils {
   /**
    * Set once dispatchKeyEventCompat has tried to look up onMenuKeyEvent, whether or not the
    * lookup found it, so the reflection is not repeated; the result comes from the first action
    * bar class seen and is reused for every later one.
    */
   public static boolean menuKeyChecked;
   /**
    * Method found by that lookup, or null when the action bar class has none; when non-null it is
    * invoked with the menu key event, and its Boolean result decides whether dispatch stops there.
    */
   public static Method onMenuKeyEventMethod;
   /**
    * Same once-only guard for the reflective lookup of the Dialog key-listener field.
    */
   public static boolean dialogListenerChecked;
   /**
    * Dialog's private key-listener field, made accessible once, or null when the field is absent;
    * it is read on each dispatch so that the listener currently set on that dialog is used.
    */
   public static Field dialogOnKeyListenerField;

   /**
    * Prefers a color state list resolved from the attribute's resource id through AppCompatResources.
    * Otherwise it falls back to the store's own getColorStateList for the same index, which also
    * covers inline colors whose resource id reads as 0.
    */
   public static ColorStateList getColorStateListFromAttr(Context context, ThemedAttrs attrs, int index) {
      // The store's holder must be a TypedArray here; any other holder type fails with
      // ClassCastException.
      TypedArray array = (TypedArray) attrs.holder;
      if (array.hasValue(index)) {
         int resourceId = array.getResourceId(index, 0);
         if (resourceId != 0) {
            ColorStateList list = AppCompatResources.getColorStateList(context, resourceId);
            if (list != null) {
               return list;
            }
         }
      }
      return attrs.getColorStateList(index);
   }

   /**
    * Same resolution order as the ThemedAttrs variant above, applied to a TypedArray directly: a
    * nonzero resource id that AppCompatResources can turn into a list wins, and anything else goes to
    * TypedArray.getColorStateList.
    */
   public static ColorStateList getColorStateList(Context context, TypedArray attrs, int index) {
      if (attrs.hasValue(index)) {
         int resourceId = attrs.getResourceId(index, 0);
         if (resourceId != 0) {
            ColorStateList list = AppCompatResources.getColorStateList(context, resourceId);
            if (list != null) {
               return list;
            }
         }
      }
      return attrs.getColorStateList(index);
   }

   public static int getDimensionPixelSize(Context context, TypedArray attrs, int index, int defaultValue) {
      TypedValue value = new TypedValue();
      // Type 2 is TypedValue.TYPE_ATTRIBUTE, an unresolved ?attr reference. In that case
      // value.data holds an attribute id, which is looked up in the current theme and read as a
      // pixel size, and the temporary array is recycled before returning.
      if (attrs.getValue(index, value) && value.type == 2) {
         TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{value.data});
         int result = a.getDimensionPixelSize(0, defaultValue);
         a.recycle();
         return result;
      } else {
         return attrs.getDimensionPixelSize(index, defaultValue);
      }
   }

   /**
    * Drawable counterpart of getColorStateList: a resource id that AppCompatResources resolves wins;
    * otherwise TypedArray.getDrawable is used, which returns null when the index has no value.
    */
   public static Drawable getDrawable(Context context, TypedArray attrs, int index) {
      if (attrs.hasValue(index)) {
         int resourceId = attrs.getResourceId(index, 0);
         if (resourceId != 0) {
            Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
            if (drawable != null) {
               return drawable;
            }
         }
      }
      return attrs.getDrawable(index);
   }

   /**
    * Parses one control point and requires it to lie in the closed range 0 to 1: "0.4" gives 0.4,
    * "1.2" throws IllegalArgumentException, and "NaN" also throws because both comparisons fail.
    * Float.parseFloat ignores the spaces left around each value when "0.2, 0, 0, 1" is split on
    * commas.
    */
   public static float parseEasingControlPoint(String[] values, int index) {
      float x = Float.parseFloat(values[index]);
      if (x >= 0.0F && x <= 1.0F) {
         return x;
      } else {
         throw new IllegalArgumentException((new StringBuilder(78)).append("Motion easing control point value must be between 0 and 1; instead got: ").append(x).toString());
      }
   }

   public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
      // The flags passed to getActivityInfo depend on the SDK level; metaData is read below only
      // when it is present.
      ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, Build.VERSION.SDK_INT >= 29 ? 269222528 : 787072);
      // The manifest parentActivityName attribute takes precedence over the meta-data entry.
      String parentActivity = activityInfo.parentActivityName;
      if (parentActivity != null) {
         return parentActivity;
      } else if (activityInfo.metaData == null) {
         return null;
      } else {
         parentActivity = activityInfo.metaData.getString("android.support.PARENT_ACTIVITY");
         if (parentActivity == null) {
            return null;
         } else {
            // A relative name is expanded with the context's package, so ".MainActivity" in
            // package "a.b" becomes "a.b.MainActivity"; fully qualified names are returned
            // unchanged.
            if (parentActivity.charAt(0) == '.') {
               parentActivity = context.getPackageName() + parentActivity;
            }

            return parentActivity;
         }
      }
   }

   /**
    * Returns "unknown" for null, empty or all-whitespace labels, since the loop only looks for the
    * first non-whitespace code point. Labels of up to 50 chars are trimmed. Longer ones keep their
    * first 50 UTF-16 chars, trimmed, plus "...". The length test uses the untrimmed label, so a
    * 52-char label ending in two spaces still gets "..." appended.
    */
   public static String truncateLabel(String label) {
      if (label != null) {
         for (int i = 0, length = label.length(); i < length; i += Character.charCount(Character.codePointAt(label, i))) {
            if (!Character.isWhitespace(Character.codePointAt(label, i))) {
               if (label.length() <= 50) {
                  return label.trim();
               }
               return label.substring(0, 50).trim() + "...";
            }
         }
      }
      return "unknown";
   }

   /**
    * Reads a dimension from the style resource dimensionAttrResId, preferring styleable index 4
    * and falling back to index 2; a zero id, or neither value being present, gives 0.
    */
   public static int resolveDimensionAttr(Context context, int dimensionAttrResId) {
      if (dimensionAttrResId != 0) {
         TypedArray a = context.obtainStyledAttributes(dimensionAttrResId, StyleableAttrIds.attrsGroupAb);
         TypedValue value = new TypedValue();
         boolean hasValue = a.getValue(4, value);
         if (!hasValue) {
            hasValue = a.getValue(2, value);
         }

         // Recycling before the conversion below works because getValue has already copied the
         // data into value.
         a.recycle();
         if (hasValue) {
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP. Sp values are scaled by density rather than
            // scaledDensity, so the user's font scale is ignored: 14sp at density 2.0 gives 28 px
            // whatever the font scale. Other units go through complexToDimensionPixelSize.
            if (value.getComplexUnit() == 2) {
               return Math.round(TypedValue.complexToFloat(value.data)
                     * context.getResources().getDisplayMetrics().density);
            } else {
               return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
            }
         }
      }

      return 0;
   }

   /**
    * Fills model from prefs for all five slots, then sets the selection, the preselected index and
    * the initialized flag. readServerConfig runs for each slot and may rewrite prefs while
    * migrating a legacy URL, so loading can change stored data. Two per-slot values go into the
    * model's transaction under keys from ServerPrefsModel rather than through setters.
    */
   public static void loadServerPreferences(BaseActivity context, SharedPreferences prefs, ServerPrefsModel model) {
      model.setServerCount(ThemedAttrs.getServerCount(context, prefs));
      SavedStateHandle txn = model.state;

      // Store wrapping prefs with no context and an empty entry list, used only to read each
      // slot's favourite tags.
      ThemedAttrs settingsStore = new ThemedAttrs();
      settingsStore.entries = new ArrayList<>();
      settingsStore.context = null;
      settingsStore.holder = prefs;

      // Every slot is loaded, including those at or beyond the stored server count, so hidden
      // slots keep their stored values in the model.
      for (int i = 0; i < 5; i++) {
         ServerUrl config = AppUtils.readServerConfig(prefs, i);
         model.setServer(i, config.baseUrl, config.path, prefs.getString(PrefKeys.indexedKey("http_user", i), ""));
         // Passwords come through PrefKeys.readPassword with the context, not from prefs directly.
         model.setPassword(PrefKeys.readPassword(context, PrefKeys.indexedKey("http_password", i)), i);
         // A per-slot flag falls back to the unindexed global key, and then to true.
         boolean storedPreferExif = prefs.getBoolean(PrefKeys.indexedKey("prefer_exif_date", i), prefs.getBoolean("prefer_exif_date", true));
         txn.set(ServerPrefsModel.exifDateKey(i), Boolean.valueOf(storedPreferExif));
         model.setPreferTagSuggestions(i, prefs.getBoolean(PrefKeys.indexedKey("prefer_tag_suggestions", i), prefs.getBoolean("prefer_tag_suggestions", true)));
         // The tag-suggestions path defaults to the built-in path and is normalized by
         // PrefKeys.normalizeTagPath before it is stored.
         String tagPath = prefs.getString(PrefKeys.indexedKey("tag_suggestions_path", i), "/share/scripts/autocomplete/sharetag.fcgi?_charset=UTF-8&q=");
         txn.set(ServerPrefsModel.tagSuggestionsKey(i), PrefKeys.normalizeTagPath(tagPath));
         model.setFavouriteTags(i, settingsStore.getFavouriteTags(i));
      }

      model.setSelectedServerIndex(0);
      // The count is read after the loop, so the clamp below uses the count the model was given
      // from the stored server count.
      int total = model.getServerCount();
      // A stored preselected index is bounded by PrefKeys.clampIndex against that count; without
      // the key, the first server is preselected.
      int preselected = prefs.contains("preselected_server_index")
                      ? PrefKeys.clampIndex(prefs.getInt("preselected_server_index", 0), total)
                      : 0;
      model.setPreselectedIndex(preselected);
      // The initialized flag goes into the transaction before markInitialized is called on the
      // model.
      txn.set("initialized", Boolean.TRUE);
      model.markInitialized();
   }

   /**
    * The threshold is inclusive: a font scale of exactly 1.3 counts as large.
    */
   public static boolean isLargeFontScale(Context context) {
      Configuration configuration = context.getResources().getConfiguration();

      return configuration.fontScale >= 1.3F;
   }

   /**
    * Every bit of source must be present, so a mask combining two source bits matches only events
    * that carry both.
    */
   public static boolean hasSource(MotionEvent event, int source) {
      return (event.getSource() & source) == source;
   }

   /**
    * Selected rows get the secondary-container background; their label uses the on-container color
    * only when primaryLine is 1, and on-surface otherwise. Unselected rows get the theme's
    * selectableItemBackground, on-surface text and a hidden icon. Colors come from
    * resolveAttrColor, which throws if the theme lacks an attribute.
    */
   public static void applySelectionState(View row, TextView label, View icon, boolean selected, int primaryLine) {
      if (selected) {
         int onContainer = resolveAttrColor(label, R.attr.colorOnSecondaryContainer);
         row.setBackgroundColor(resolveAttrColor(label, R.attr.colorSecondaryContainer));
         if (primaryLine == 1) {
            label.setTextColor(onContainer);
         } else {
            label.setTextColor(resolveAttrColor(label, R.attr.colorOnSurface));
         }
         // Only an ImageView icon is tinted and shown; any other non-null icon is left as it is
         // when selected, but it is still hidden when unselected.
         if (icon instanceof ImageView) {
            ImageView imageView = (ImageView) icon;
            imageView.setImageTintList(ColorStateList.valueOf(onContainer));
            icon.setVisibility(View.VISIBLE);
         }
      } else {
         TypedValue typedValue = new TypedValue();
         row.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
         row.setBackgroundResource(typedValue.resourceId);
         label.setTextColor(resolveAttrColor(label, R.attr.colorOnSurface));
         if (icon != null) {
            icon.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Matches a whole call form: with functionName "path", "path(M0,0)" matches, while "path" and
    * "path(M0,0" do not.
    */
   public static boolean isFunctionCall(String value, String functionName) {
      return value.startsWith(functionName.concat("(")) && value.endsWith(")");
   }

   /**
    * Predicts the exact byte count of the upload body: the file part header, a blank line, the
    * file bytes and CRLF, then the createdate, correctiontogmt and preferexifdate fields, one tag
    * field per entry, and the closing boundary. Returns -1 for a blank boundary, a negative file
    * length or a sum that overflows a long. Null fileName, createDate and tag entries count as
    * empty; tags and correctionToGmt must not be null.
    */
   public static long computeMultipartLength(String boundary, String fileName, String createDate, String correctionToGmt, boolean preferExifDate, String[] tags, long fileContentLength) {
      if (AppUtils.isBlank(boundary) || fileContentLength < 0L) {
         return -1L;
      }

      try {
         long length = 0L;
         // Math.addExact turns overflow into ArithmeticException, which the catch below maps to -1
         // instead of a wrapped negative total.
         length = Math.addExact(length, AppUtils.utf8ByteLength("--" + boundary + "\r\n"));
         // The file part carries only a Content-Disposition line and no Content-Type, so only that
         // header is counted before the blank line.
         length = Math.addExact(length, AppUtils.utf8ByteLength("Content-Disposition: form-data; name=\"img\"; filename=\"" + (fileName != null ? fileName : "") + "\"\r\n"));
         length = Math.addExact(length, AppUtils.utf8ByteLength("\r\n"));
         length = Math.addExact(length, fileContentLength);
         length = Math.addExact(length, AppUtils.utf8ByteLength("\r\n"));
         length = Math.addExact(length, AppUtils.multipartFieldLength(boundary, "createdate", createDate != null ? createDate : ""));
         length = Math.addExact(length, AppUtils.multipartFieldLength(boundary, "correctiontogmt", correctionToGmt));
         // The flag is sent as the text "1" or "0", which is one byte either way.
         length = Math.addExact(length, AppUtils.multipartFieldLength(boundary, "preferexifdate", preferExifDate ? "1" : "0"));

         for (String s : tags) {
            length = Math.addExact(length, AppUtils.multipartFieldLength(boundary, "tag", s != null ? s : ""));
         }
         length = Math.addExact(length, AppUtils.utf8ByteLength("--" + boundary + "--\r\n"));
         return length;
      } catch (ArithmeticException ignored) {
         return -1L;
      }
   }

   /**
    * Not clamped: lerp(10, 20, 0.25) is 0.25 * 20 + 0.75 * 10 = 12.5, and a fraction of 2 gives
    * 30.
    */
   public static float lerp(float startValue, float endValue, float fraction) {
      return fraction * endValue + (1.0F - fraction) * startValue;
   }

   /**
    * Reads a slot's host, post path and legacy combined URL, trimming each value and treating
    * blank values as missing. When host and path are both set and no legacy URL remains, they are
    * returned without touching prefs. Otherwise the result is built and written back, which also
    * removes the legacy key.
    */
   public static ServerUrl readServerConfig(SharedPreferences prefs, int index) {
      String storedHost = prefs.getString(PrefKeys.indexedKey("host_url", index), null);
      String hostUrl = storedHost != null && !storedHost.trim().isEmpty() ? storedHost.trim() : null;
      String storedPath = prefs.getString(PrefKeys.indexedKey("post_doc_path", index), null);
      String postDocPath = storedPath != null && !storedPath.trim().isEmpty() ? storedPath.trim() : null;
      String storedLegacy = prefs.getString(PrefKeys.legacyUrlKey(index), null);
      String legacyUrl = storedLegacy != null && !storedLegacy.trim().isEmpty() ? storedLegacy.trim() : null;
      ServerUrl config;
      // Fast path: data already stored in the split form needs no migration.
      if (hostUrl != null && postDocPath != null && legacyUrl == null) {
         config = new ServerUrl(hostUrl, 1, postDocPath);
      } else {
         if (legacyUrl != null) {
            // A separately stored host or path overrides the matching part parsed from the legacy
            // URL.
            ServerUrl parsedServerUrl = ServerUrl.parse(legacyUrl);
            String legacyHost = parsedServerUrl.baseUrl;
            String legacyPath = parsedServerUrl.path;
            config = new ServerUrl(hostUrl != null ? hostUrl : legacyHost, 1, postDocPath != null ? postDocPath : legacyPath);
         } else {
            // With no legacy URL, a missing host becomes empty and a missing path becomes the
            // default post path.
            config = new ServerUrl(hostUrl != null ? hostUrl : "", 1, postDocPath != null ? postDocPath : "/MyVector/mysharesend.fcgi");
         }

         // The write-back means the next read of this slot finds the split keys. For example, with
         // only the legacy key set, its parsed host and path are stored under the indexed keys and
         // the legacy key is dropped. The next call then takes the fast path whenever both parts
         // are non-blank.
         SharedPreferences.Editor editor = prefs.edit();
         String indexedHost = PrefKeys.indexedKey("host_url", index);
         String indexedPath = PrefKeys.indexedKey("post_doc_path", index);
         String legacyKey = PrefKeys.legacyUrlKey(index);
         // An empty host is removed rather than stored, so it reads back as missing.
         if (config.baseUrl.isEmpty()) {
            editor.remove(indexedHost);
         } else {
            editor.putString(indexedHost, config.baseUrl);
         }

         editor.putString(indexedPath, config.path);
         editor.remove(legacyKey);
         // apply updates the in-memory preferences at once and writes to disk asynchronously, so
         // reads that follow see the migrated values.
         editor.apply();
      }

      return config;
   }

   /**
    * Zero passes; only negative values throw, and the exception carries no message.
    */
   public static void checkNonNegative(int value) {
      if (value < 0) {
         throw new IllegalArgumentException();
      }
   }

   public static void checkNotNull(Object value, String message) {
      if (value == null) {
         throw new NullPointerException(message);
      }
   }

   /**
    * Clears the half-open range from fromIndex up to but not including toIndex; an empty or
    * reversed range changes nothing.
    */
   public static final void fillNulls(Object[] array, int fromIndex, int toIndex) {
      for (int i = fromIndex; i < toIndex; ++i) {
         array[i] = null;
      }
   }

   /**
    * A NaN value fails both comparisons and comes back as NaN. min is tested first, so when min is
    * above max, a value below min still returns min.
    */
   public static float clampFloat(float value, float min, float max) {
      if (value < min) {
         return min;
      } else {
         return (value > max) ? max : value;
      }
   }

   /**
    * Follows references to their final value; returns null when the theme does not define the
    * attribute.
    */
   public static TypedValue resolveThemeValue(Context context, int attrResId) {
      TypedValue typedValue = new TypedValue();
      return context.getTheme().resolveAttribute(attrResId, typedValue, true) ? typedValue : null;
   }

   /**
    * min is checked first, so if min exceeds max, a value below min yields min and any other value
    * above max yields max.
    */
   public static int clampInt(int value, int min, int max) {
      if (value < min) {
         return min;
      }
      if (value > max) {
         return max;
      }
      return value;
   }

   /**
    * Only a boolean-typed value counts; an undefined attribute, or a value of any other type such
    * as the integer 1, returns defaultValue.
    */
   public static boolean resolveBooleanAttr(Context context, int attrResId, boolean defaultValue) {
      TypedValue data = resolveThemeValue(context, attrResId);
      return (data == null || data.type != TypedValue.TYPE_INT_BOOLEAN) ? defaultValue : (data.data != 0);
   }

   /**
    * Only decimal integers count; a value stored as TYPE_INT_HEX, or of any other type, returns
    * defaultValue.
    */
   public static int resolveIntAttr(Context context, int attrResId, int defaultValue) {
      TypedValue data = resolveThemeValue(context, attrResId);
      return (data == null || data.type != TypedValue.TYPE_INT_DEC) ? defaultValue : data.data;
   }

   /**
    * Like resolveThemeValue, but the value is required: a missing attribute throws
    * IllegalArgumentException naming the component and the attribute's resource name.
    */
   public static TypedValue requireThemeValue(
         Context context,
         int attributeResourceId,
         String componentName) {
      TypedValue outValue = resolveThemeValue(context, attributeResourceId);
      if (outValue == null) {
         throw new IllegalArgumentException(String.format(
               "%1$s requires a value for the %2$s attribute to be set in your app theme. "
                     + "You can either set the attribute in your theme or update your "
                     + "theme to inherit from Theme.MaterialComponents (or a descendant).",
               componentName, context.getResources().getResourceName(attributeResourceId)));
      }
      return outValue;
   }

   /**
    * Writes the model back to prefs under the same keys that loadServerPreferences and
    * readServerConfig read. Slots below the model's count are normalized and stored, and the
    * remaining slots up to five are emptied. All main-file edits go through one editor applied at
    * the end, while passwords go to a separate private preferences file through their own editor.
    */
   public static void saveServerPreferences(Context context, SharedPreferences prefs, ServerPrefsModel model) {

      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("server_count", model.getServerCount());
      editor.putInt("preselected_server_index", model.getPreselectedIndex());
      // Tag caches of the listed servers are dropped from prefs, and their favourites are set to
      // null in the model. Because this runs before the loop, those slots then serialize whatever
      // the model returns after that reset.
      ArrayList<Integer> storedServerIds = model.getStoredServerIds();
      Iterator<Integer> i = storedServerIds.iterator();
      while (i.hasNext()) {
         Integer idx = i.next();
         editor.remove("storedTags_" + idx.intValue());
         editor.remove("storedTagUsage_" + idx.intValue());
         model.setFavouriteTags(idx, null);
      }
      for (int i1 = 0; i1 < 5; i1++) {
         if (i1 < model.getServerCount()) {
            // The url, path and user of each active slot are trimmed directly, so the model must
            // return non-null values for them.
            String hostUrl = model.getUrl(i1).trim();
            String postDocPath = model.getPostDocPath(i1).trim();
            String normalizedHost = ServerUrl.trimToEmpty(hostUrl);
            for (; normalizedHost.endsWith("/") && normalizedHost.length() > 1;) {
               normalizedHost = normalizedHost.substring(0, normalizedHost.length() - 1);
            }
            String value = normalizedHost;
            String normalizedPath = ServerUrl.trimToEmpty(postDocPath);
            // An empty path or a bare "/" becomes the default post path, and a relative path gains
            // a leading slash: "x/y" becomes "/x/y".
            postDocPath = normalizedPath.isEmpty() || "/".equals(normalizedPath) ? "/MyVector/mysharesend.fcgi"
                  : normalizedPath.startsWith("/") ? normalizedPath : "/".concat(normalizedPath);

            String hostUrlKey = PrefKeys.indexedKey("host_url", i1);
            String postDocPathKey = PrefKeys.indexedKey("post_doc_path", i1);
            String legacyUrlKey = PrefKeys.legacyUrlKey(i1);
            // Same rule as readServerConfig: an empty host is removed rather than stored, and the
            // legacy combined key is dropped once the split keys are written.
            if (value.isEmpty()) {
               editor.remove(hostUrlKey);
            } else {
               editor.putString(hostUrlKey, value);
            }
            editor.putString(postDocPathKey, postDocPath);
            editor.remove(legacyUrlKey);
            String userKey = PrefKeys.indexedKey("http_user", i1);
            String user = model.getUsername(i1).trim();
            // A blank user is removed rather than stored as an empty string.
            if (!user.isEmpty() && !user.equals("")) {
               editor.putString(userKey, user);
            } else {
               editor.remove(userKey);
            }
            String tagSuggestionsKey = PrefKeys.indexedKey("tag_suggestions_path", i1);
            String tagPath = model.getTagSuggestionsPath(i1).trim();
            // The tag path is stored only when it differs from the built-in default, so an unset
            // key reads back as the default on load.
            if (!tagPath.isEmpty() && !tagPath.equals("/share/scripts/autocomplete/sharetag.fcgi?_charset=UTF-8&q=")) {
               editor.putString(tagSuggestionsKey, tagPath);
            } else {
               editor.remove(tagSuggestionsKey);
            }
            String passwordKey = PrefKeys.indexedKey("http_password", i1);
            String password = model.getPassword(i1);
            // An empty password clears the stored one instead of encrypting an empty string.
            if (password.isEmpty()) {
               PrefKeys.clearPassword(context, passwordKey);
            } else {
               if (password.isEmpty()) {
                  PrefKeys.clearPassword(context, passwordKey);
               } else {
                  SharedPreferences mPasswordPreferences = context.getSharedPreferences("myshare_passwords", Context.MODE_PRIVATE);
                  SharedPreferences.Editor edit = mPasswordPreferences.edit();
                  String str = null;
                  try {
                     // Encrypts with AES in GCM mode using the key from PrefKeys.getPasswordKey.
                     // init generates a fresh IV on each save, and a missing IV or one that is not
                     // 12 bytes long aborts with GeneralSecurityException.
                     Cipher mCipher = Cipher.getInstance("AES/GCM/NoPadding");
                     mCipher.init(Cipher.ENCRYPT_MODE, PrefKeys.getPasswordKey());

                     byte[] iv = mCipher.getIV();
                     if (iv == null || iv.length != 12) throw new GeneralSecurityException("Invalid IV generated for password encryption");

                     byte[] encrypted = mCipher.doFinal(password.getBytes(StandardCharsets.UTF_8));

                     // stored as IV followed by the ciphertext
                     ByteBuffer buffer = ByteBuffer.allocate(iv.length + encrypted.length);
                     buffer.put(iv);
                     buffer.put(encrypted);
                     byte[] combined = buffer.array();
                     // NO_WRAP keeps the Base64 text on one line; once decoded, the first 12 bytes
                     // are the IV and the rest is the doFinal output, which for GCM ends with the
                     // authentication tag.
                     str = Base64.encodeToString(combined, Base64.NO_WRAP);
                  } catch (GeneralSecurityException e) {
                     // A failure aborts the whole save: the main editor is never applied, while
                     // password edits already applied for earlier slots remain in the separate
                     // file.
                     throw new IllegalStateException("Unable to encrypt password", e);
                  }
                  // Each password is applied to its own file immediately, independently of the
                  // main editor.
                  edit.putString(passwordKey, str).apply();
               }
            }
            editor.putBoolean(PrefKeys.indexedKey("prefer_exif_date", i1), model.isPreferExif(i1));
            editor.putBoolean(PrefKeys.indexedKey("prefer_tag_suggestions", i1), model.isTagSuggestionsEnabled(i1));
            String favouriteTagsKey = "favouriteTags_" + i1;
            // Favourites are stored as a JSON array of objects with label and value, plus selected
            // only when it is true. Null items and items with both fields blank are skipped, and
            // an item that fails to serialize is logged and left out.
            ArrayList<TagItem> favourites = model.getFavouriteTags(i1);
            JSONArray json = new JSONArray();
            if (favourites != null) {
               Iterator<TagItem> it = favourites.iterator();
               while (it.hasNext()) {
                  TagItem item = it.next();
                  if (item != null) {
                     String label = ThemedAttrs.trimOrEmpty(item.label);
                     String tagValue = ThemedAttrs.trimOrEmpty(item.value);
                     if (label.isEmpty() && tagValue.isEmpty()) {
                        continue;
                     }
                     JSONObject jsonObject = new JSONObject();
                     try {
                        jsonObject.put("label", label);
                        jsonObject.put("value", tagValue);
                        if (item.saved) {
                           jsonObject.put("selected", true);
                        }
                        json.put(jsonObject);
                     } catch (JSONException e) {
                        Log.w("Preferences", "Failed to serialize favourite tag " + label + " / " + tagValue, e);
                     }
                  }
               }
            }
            // The array is always written, so a slot with no favourites stores "[]".
            editor.putString(favouriteTagsKey, json.toString());
         } else {
            // Slots at or beyond the model's count are reset: the host key is removed, the post
            // path is set to the default, and every other per-slot key, the password and the tag
            // caches are cleared.
            String hostUrl = "".trim();
            String postDocPath = "".trim();
            for (; hostUrl.endsWith("/") && hostUrl.length() > 1;) {
               hostUrl = hostUrl.substring(0, hostUrl.length() - 1);
            }
            String value = hostUrl;
            String suffix = postDocPath;
            suffix = suffix.isEmpty() || "/".equals(suffix) ? "/MyVector/mysharesend.fcgi"
                  : suffix.startsWith("/") ? suffix : "/" + suffix;

            String hostUrlKey = PrefKeys.indexedKey("host_url", i1);
            String postDocPathKey = PrefKeys.indexedKey("post_doc_path", i1);
            String legacyUrlKey = PrefKeys.legacyUrlKey(i1);
            if (value.isEmpty()) {
               editor.remove(hostUrlKey);
            } else {
               editor.putString(hostUrlKey, value);
            }
            editor.putString(postDocPathKey, suffix);
            editor.remove(legacyUrlKey);
            editor.remove(PrefKeys.indexedKey("http_user", i1));
            editor.remove(PrefKeys.indexedKey("tag_suggestions_path", i1));
            PrefKeys.clearPassword(context, PrefKeys.indexedKey("http_password", i1));
            editor.remove(PrefKeys.indexedKey("prefer_exif_date", i1));
            editor.remove(PrefKeys.indexedKey("prefer_tag_suggestions", i1));
            editor.remove("favouriteTags_" + i1);
            editor.remove("storedTags_" + i1);
            editor.remove("storedTagUsage_" + i1);
         }
      }
      // A single apply covers all main-file edits, so readers of prefs see the new state together;
      // the model is marked initialized only after that.
      editor.apply();
      model.markInitialized();

   }

   /**
    * Copies into a new array of newLength, truncating or padding with zeros: copying {1, 2, 3} to
    * length 5 gives {1, 2, 3, 0, 0}. A negative length throws IllegalArgumentException.
    */
   public static float[] copyFloatArray(float[] original, int newLength) {
      if (newLength < 0) {
         throw new IllegalArgumentException();
      }
      int length = original.length;
      if (length < 0) {
         throw new ArrayIndexOutOfBoundsException();
      }
      int copyLength = Math.min(newLength, length);
      float[] resultArray = new float[newLength];
      System.arraycopy(original, 0, resultArray, 0, copyLength);
      return resultArray;
   }

   /**
    * Builds a short description of a network error from the exception and its causes,
    * falling back to the exception's message or its class name.
    */
   public static String describeNetworkError(Exception e, URL url) {
      Throwable cause = e;
      // Walks the cause chain and returns the first description it can build, so a wrapped
      // ConnectException is still reported as a refused connection; only exact class names match,
      // not subclasses.
      while (cause != null) {
         String message = cause.getMessage();
         String causeMsg = message != null && !isBlank(message) ? message.trim() : null;

         String host = "";
         if (url != null) {
            String urlHost = url.getHost();
            if (urlHost != null && !isBlank(urlHost)) {
               host = urlHost;
               if (host.contains(":") && !host.startsWith("[")) {
                  host = StringConcat.join("[", host, "]");
               }
               int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
               if (port > 0) {
                  host = host + ":" + port;
               }
            }
         }
         String where = isBlank(host) ? "" : " when connecting to ".concat(host);

         String description = "";
         switch (cause.getClass().getName()) {
            case "java.net.UnknownHostException":
               // The exception's message is shown only when it adds something beyond the host
               // label.
               if (causeMsg == null || causeMsg.equals(host)) {
                  description = isBlank(host) ? "unknown host" : "unknown host: ".concat(host);
               } else {
                  description = "unknown host: ".concat(causeMsg);
               }
               break;
            case "java.net.ConnectException":
               description = StringConcat.join("connection refused", where,
                     " (server is not listening or the port is blocked)");
               break;
            case "java.net.SocketTimeoutException":
               description = StringConcat.join("connection timed out", where,
                     " (server unreachable; firewall or Wi-Fi client isolation are common causes)");
               break;
            case "javax.net.ssl.SSLHandshakeException":
               description = "TLS handshake failed".concat(where);
               if (causeMsg != null) {
                  description = description + ": " + causeMsg;
               }
               break;
            case "java.net.NoRouteToHostException":
               description = "no route to host".concat(where);
               if (causeMsg != null && !causeMsg.equals(host)) {
                  description = description + ": " + causeMsg;
               }
               break;
            default:
               break;
         }
         if (!isBlank(description)) {
            return description;
         }
         cause = cause.getCause();
      }
      // When no cause is recognized, the top exception's trimmed message is used, and failing
      // that, its simple class name.
      String message = e.getMessage();
      if (message != null && !isBlank(message)) {
         return message.trim();
      }
      return e.getClass().getSimpleName();
   }

   /**
    * Returns null for empty or all-whitespace text. Otherwise it drops everything up to and
    * including the first newline when something follows it: "a\nb" gives "b", while "a\n" and
    * "abc" come back unchanged.
    */
   public static String skipFirstLine(String value) {
      for (int i = 0, length = value.length(); i < length; i += Character.charCount(Character.codePointAt(value, i))) {
         if (!Character.isWhitespace(Character.codePointAt(value, i))) {
            int newlineIndex = value.indexOf('\n');
            if (newlineIndex >= 0 && newlineIndex + 1 < value.length()) {
               return value.substring(newlineIndex + 1);
            }
            return value;
         }
      }
      return null;
   }

   /**
    * Name shown for an upload: the last path segment of the given name, or "unknown" for a null or
    * blank one.
    */
   public static String toDisplayName(String name) {
      if (name == null || isBlank(name)) {
         return "unknown";
      }
      String trimmed = name.trim();
      return trimmed.substring(trimmed.lastIndexOf('/') + 1);
   }

   /**
    * Byte size of one text field part: the boundary line, Content-Disposition, Content-Type and
    * blank line, the value, and CRLF. With boundary "b", name "tag" and value "x", that is 5 + 44
    * + 43 + 1 + 2 = 95 bytes.
    */
   public static long multipartFieldLength(String boundary, String name, String value) {
      return AppUtils.utf8ByteLength("--" + boundary + "\r\n")
            + AppUtils.utf8ByteLength("Content-Disposition: form-data; name=\"" + name + "\"\r\n")
            + AppUtils.utf8ByteLength("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
            + AppUtils.utf8ByteLength(value)
            + AppUtils.utf8ByteLength("\r\n");
   }

   /**
    * Walks code points, so an empty string is blank, and any non-whitespace code point, including
    * one outside the BMP, makes the string non-blank.
    */
   private static boolean isBlank(String value) {
      for (int i = 0, length = value.length(); i < length; i += Character.charCount(Character.codePointAt(value, i))) {
         if (!Character.isWhitespace(Character.codePointAt(value, i))) {
            return false;
         }
      }
      return true;
   }

   /**
    * Counts encoded bytes, not chars: "é" is 2 bytes and "abc" is 3.
    */
   public static long utf8ByteLength(String value) {
      return value.getBytes(StandardCharsets.UTF_8).length;
   }

   /**
    * A resolved reference is turned into a color by ColorResolver, and a raw value is used as is,
    * whatever its type; an undefined attribute returns defaultValue.
    */
   public static int resolveColorOrDefault(Context context, int attrRes, int defaultValue) {
      TypedValue value = resolveThemeValue(context, attrRes);
      Integer color = null;
      if (value != null) {
         if (value.resourceId != 0) {
            color = ContextCompat.getColor(context, value.resourceId);
         } else {
            color = value.data;
         }
      }
      if (color != null) {
         return color;
      }
      return defaultValue;
   }

   /**
    * Required counterpart of resolveColorOrDefault: a missing attribute throws with the view's
    * class in the message. getCanonicalName is null for anonymous and local view classes, so the
    * message then shows null.
    */
   public static int resolveAttrColor(View view, int attrRes) {
      Context context = view.getContext();
      String componentName = view.getClass().getCanonicalName();
      TypedValue rawValue = requireThemeValue(view.getContext(), attrRes, componentName);
      if (rawValue.resourceId != 0) {
         return ContextCompat.getColor(context, rawValue.resourceId);
      }
      return rawValue.data;
   }

   /**
    * Abstract hooks for subclasses; none of the static helpers in this class call them.
    */
   public abstract int getDependencyOffset(CoordinatorLayout parent);
   public abstract int getScrollRange();
   public abstract int getMinOffset();
   public abstract int getMaxOffset();
   public abstract float getOffsetForIndex(int pageIndex);
   public abstract int getViewOffset(View child);
   public abstract int getSpanCount();
   public abstract boolean shouldSettle(View targetView, float yvel);
   public abstract boolean isViewDraggable(View child);
   public abstract void setScrollState(int state);
   public abstract boolean isDragInBounds(float x, float y);
   public abstract boolean isFlingEnabled(float velocityX);
   public abstract int getSwipeRange();
   public abstract void setStartMargin(ViewGroup.MarginLayoutParams leftMarginLayoutParams, int left);
   public abstract int getStartMargin(ViewGroup.MarginLayoutParams leftMarginLayoutParams);
   public abstract void setTitleTypeface(Typeface boldCondensed);
   public abstract int getEndMargin(ViewGroup.MarginLayoutParams rightMarginLayoutParams);
   public abstract void setMargins(ViewGroup.MarginLayoutParams topMarginLayoutParams, int top, int right);

}
