package com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa

import android.util.Base64

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

/**
 * Offers a code verifier and a code challenge according to the rfc 7636 for use with PKCE.
 */
class CodeVerifierUtil {

    /**
     * Holds the verifier from the most recent generateNewCodeVerifier() call; it stays empty until
     * the first call. Generating a new verifier mid-flow makes the pending redirect fail.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var lastCodeVerifier = ""

    /**
     * The random state of the authorization request made with the last verifier, which
     * RedirectUriParser compares the redirect's state against. Unlike the verifier it may travel
     * through the browser.
     */
    var lastState = ""

    /**
     * generates a code challenge derived from the last codeVerifier created by calling
     * #generateNewCodeVerifier(). The same verifier always yields the same challenge.
     *
     * derivation based on the S256 method of rfc 7636 section 4.2
     *
     * @return the newly generated code challenge
     */
    @Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class)
    fun deriveCodeChallenge(): String {
        try {
            // SHA-256 yields 32 bytes, which encode to 43 unpadded URL-safe characters. The same
            // input always gives the same challenge.
            val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
            // The verifier holds only URL-safe Base64 characters, all ASCII, so these bytes match
            // the ASCII octets that S256 hashes.
            digest.update(lastCodeVerifier.toByteArray(Charset.forName("ISO_8859_1")))
            val digestBytes = digest.digest()
            return Base64.encodeToString(digestBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        } catch (ex: NoSuchAlgorithmException) {
            throw UnsupportedOperationException("SHA 256 not supported cant derive codechallenge")
        } catch (ex: UnsupportedEncodingException) {
            throw IllegalStateException("ISO-8859-1 encoding not supported", ex)
        }
    }

    /**
     * generates a new codeVerifier that consist of 48-96 characters with a minimum entropy of 256bit
     *
     * more information see rfc 7636 section 4.1
     *
     * @return the newly generated code
     */
    fun generateNewCodeVerifier(): String {
        // 64 random bytes (512 bit) encode to 86 unpadded URL-safe characters: 63 bytes give 84
        // and the last byte gives 2. That stays within the 43 to 128 characters RFC 7636 allows.
        val randomBytes = ByteArray(64)
        SecureRandom().nextBytes(randomBytes)
        val codeVerifier = Base64.encodeToString(randomBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // Must be stored before the challenge is derived or the redirect is parsed, since both
        // read this field.
        lastCodeVerifier = codeVerifier
        SecureRandom().nextBytes(randomBytes)
        lastState = Base64.encodeToString(randomBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return codeVerifier
    }
}
