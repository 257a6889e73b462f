/*
 * Checks PrefKeys against a password written the way the settings screen stores it, in the
 * "myshare_passwords" preferences under an indexed key. AndroidKeyStoreStandIn.install runs before
 * each test so that getPasswordKey can make or find its AES key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import keystore.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server passwords as the settings screen stores them (IV + AES/GCM, Base64) and the keys beside them. */
@RunWith(RobolectricTestRunner.class)
public class PrefKeysTest {
    @Before
    public void installKeyStore() {
        AndroidKeyStoreStandIn.install();
    }

    @Test
    public void storedPasswordReadsBackAndClears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String key = PrefKeys.indexedKey("http_password", 1);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, PrefKeys.getPasswordKey());
        byte[] encrypted = cipher.doFinal("sécret".getBytes(StandardCharsets.UTF_8));
        // The buffer assumes a 12-byte IV. That is the length the provider picks when GCM is set
        // up without parameters; a longer IV would overflow the buffer.
        byte[] combined = ByteBuffer.allocate(12 + encrypted.length).put(cipher.getIV()).put(encrypted).array();
        SharedPreferences passwords = context.getSharedPreferences("myshare_passwords", Context.MODE_PRIVATE);
        passwords.edit().putString(key, Base64.encodeToString(combined, Base64.NO_WRAP)).apply();

        assertEquals("sécret", PrefKeys.readSecret(context, key));
        // After clearing, readSecret gives null while readPassword gives an empty string.
        PrefKeys.clearPassword(context, key);
        assertNull(PrefKeys.readSecret(context, key));
        assertEquals("", PrefKeys.readPassword(context, key));
    }

    @Test
    public void tamperedPasswordReadsAsMissing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("myshare_passwords", Context.MODE_PRIVATE).edit()
                .putString("http_password_0", Base64.encodeToString(new byte[40], Base64.NO_WRAP)).apply();
        assertNull(PrefKeys.readSecret(context, "http_password_0"));
    }

    @Test
    public void tagPathAndIndexRules() {
        // A blank path gives the default tag-search path; any other path is only trimmed.
        assertEquals("/share/scripts/autocomplete/sharetag.fcgi?_charset=UTF-8&q=", PrefKeys.normalizeTagPath("  "));
        assertEquals("/tags?q=", PrefKeys.normalizeTagPath(" tags?q= "));
        // Indexes out of range are clamped to 0 through count − 1: 7 with count 3 gives 2, and -1
        // gives 0.
        assertEquals(2, PrefKeys.clampIndex(7, 3));
        assertEquals(0, PrefKeys.clampIndex(-1, 3));
    }
}
