/*
 * Exercises the default-key AES helpers. Encryption must change the text and decryption must
 * restore it, and the access check must decrypt to the random and the request path.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protocol's AES: request signing and the default key's round trip. */
@RunWith(RobolectricTestRunner.class)
public class CipherUtilsTest {

    @Test
    public void defaultKeyRoundTrip() {
        String encrypted = CipherUtils.encryptDefault("13800138000");
        assertNotEquals("13800138000", encrypted);
        assertEquals("13800138000", CipherUtils.decryptDefault(encrypted));
    }

    @Test
    public void accessCheckCarriesRandomAndPath() {
        String check = CipherUtils.buildAccessCheck("r4nd0m", "/v3/goods/front/goods/goodsList?current=1");
        // This is compared as exact text, so field order and escaping in the decrypted JSON
        // matter, not only its content.
        assertEquals("{\"random\":\"r4nd0m\",\"url\":\"/v3/goods/front/goods/goodsList?current=1\"}",
                CipherUtils.decryptDefault(check));
    }

    @Test
    public void wrongKeyGivesTheInputBack() {
        String encrypted = CipherUtils.encryptDefault("secret");
        // When the key does not fit, decryptWithKey hands its input back unchanged instead of
        // throwing.
        assertEquals(encrypted, CipherUtils.decryptWithKey(encrypted, "ABCDEFGH12345678", "ABCDEFGH12345678"));
    }
}
