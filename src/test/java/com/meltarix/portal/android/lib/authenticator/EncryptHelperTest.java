/*
 * Checks that EncryptHelper round-trips text through base64 ciphertext using one kept key, and how
 * its safe and Unsafe decryptors handle bad input. It also checks that AuthenticationException
 * becomes an AccountManager error bundle.
 */
package com.meltarix.portal.android.lib.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.GeneralSecurityException;

@RunWith(RobolectricTestRunner.class)
public class EncryptHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void encryptedTokensDecryptWithTheStoredKeyAndForeignTextFails() throws Exception {
        String encrypted = EncryptHelper.getInstance(context).encryptBase64Unsafe("refresh-token");

        assertNotEquals("refresh-token", encrypted);
        // Encrypting the same text twice gives different ciphertexts, so ciphertexts must never be
        // compared for equality.
        assertNotEquals(encrypted, EncryptHelper.getInstance(context).encryptBase64Unsafe("refresh-token"));
        assertEquals("refresh-token", EncryptHelper.getInstance(context).decryptBase64Unsafe(encrypted));
        // Repeated getInstance calls and several encryptions still leave a single saved key.
        assertEquals(1, EncryptHelper.getInstance(context).getNumberOfKeysSaved());

        // Swaps the character at index 20 for another base64 letter, so the text still decodes but
        // decryption fails; decryptBase64 then returns null.
        String tampered = (encrypted.charAt(20) == 'A' ? 'B' : 'A') + "";
        assertNull(EncryptHelper.getInstance(context).decryptBase64(
                encrypted.substring(0, 20) + tampered + encrypted.substring(21)));
        try {
            // For text that is not base64, the Unsafe variant throws GeneralSecurityException
            // instead of returning null.
            EncryptHelper.getInstance(context).decryptBase64Unsafe("no base64!");
            fail();
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test
    public void authenticationExceptionBecomesAnAccountManagerErrorResult() {
        Bundle bundle = new AuthenticationException(AccountManager.ERROR_CODE_NETWORK_ERROR, "invalid_grant:").toBundle();

        assertEquals(AccountManager.ERROR_CODE_NETWORK_ERROR, bundle.getInt(AccountManager.KEY_ERROR_CODE));
        assertEquals("invalid_grant:", bundle.getString(AccountManager.KEY_ERROR_MESSAGE));
    }
}
