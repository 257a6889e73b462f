/*
 * Exercises ThemedAttrs and AppUtils.readServerConfig on the app's default preferences: how
 * servers are counted, how an old single target URL moves into host and path keys, what
 * reloadServers lists when servers are unusable, and how favourite and stored tag JSON is read.
 * Every write uses commit(), so the values are in place before the code under test reads them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the stored servers and tags are read: counts, legacy URLs, favourites, stored tags. */
@RunWith(RobolectricTestRunner.class)
public class ThemedAttrsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the name Android gives the default shared preferences for the package
     * net.ixvarix.myshare.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("net.ixvarix.myshare_preferences", 0);

    @Test
    public void serverCountIsStoredOrTheHighestConfiguredSlot() {
        // With no keys at all, the count is 1.
        assertEquals(1, ThemedAttrs.getServerCount(context, prefs));
        prefs.edit().putString("http_user_2", "anna").commit();
        // A user at slot 2 means three slots, 0 to 2.
        assertEquals(3, ThemedAttrs.getServerCount(context, prefs));
        prefs.edit().putInt("server_count", 2).commit();
        // A stored server_count wins over the slot scan, even when it is lower.
        assertEquals(2, ThemedAttrs.getServerCount(context, prefs));
    }

    @Test
    public void legacyUrlIsSplitAndWrittenBack() {
        prefs.edit().putString("target_url_0", "http://h:81/send.fcgi").commit();
        ServerUrl url = AppUtils.readServerConfig(prefs, 0);
        assertEquals("http://h:81", url.baseUrl);
        assertEquals("/send.fcgi", url.path);
        assertEquals("http://h:81", prefs.getString("host_url_0", null));
        assertEquals("/send.fcgi", prefs.getString("post_doc_path_0", null));
        // The old key is removed once it has been split, so the move happens only once.
        assertFalse(prefs.contains("target_url_0"));
    }

    @Test
    public void noUsableServerLeavesOnePlaceholder() {
        // The count says two servers, but only slot 1 has a host.
        prefs.edit().putInt("server_count", 2).putString("host_url_1", "http://two").commit();
        ThemedAttrs store = new ThemedAttrs(context, 9);
        store.reloadServers();
        // Slot 0 has no host, so the one entry left is server 1 with the default upload path
        // appended.
        assertEquals(1, ((ArrayList<?>) store.entries).size());
        assertEquals("http://two/MyVector/mysharesend.fcgi", store.getServer(0).url.toString());
        assertEquals(1, store.getServer(0).serverIndex);

        prefs.edit().remove("host_url_1").commit();
        store.reloadServers();
        assertNull(store.getServer(0).url);
    }

    @Test
    public void favouritesSkipBlankEntriesAndStoredTagsTakeUsageKeys() {
        // Favourites 0 hold a blank entry, a bare number and one real entry with a padded value.
        // Favourites 1 are cut-off JSON.
        prefs.edit().putString("favouriteTags_0", "[{\"label\":\" \",\"value\":\"\"}, 5, {\"label\":\"A\",\"value\":\" /a/ \",\"selected\":true}]")
                .putString("favouriteTags_1", "[{\"label\":")
                .putString("storedTags_0", "[\"a\",\"b\"]").putString("storedTagUsage_0", "{\"b\":3,\"c\":1}").commit();
        ThemedAttrs store = new ThemedAttrs(context, 9);
        ArrayList<TagItem> favourites = store.getFavouriteTags(0);
        assertEquals(1, favourites.size());
        assertEquals("/a/", favourites.get(0).value);
        assertTrue(favourites.get(0).saved);
        // Unparsable JSON gives an empty list instead of an exception.
        assertTrue(store.getFavouriteTags(1).isEmpty());
        // Stored tags a and b are joined with the usage keys b and c, with no duplicate b.
        assertEquals(Arrays.asList("a", "b", "c"), store.getStoredTags(0));
    }
}
