/*
 * Encrypts and decrypts with AES-GCM under one 256-bit key. Each call reads the key from private
 * SharedPreferences, or creates it on first use. encryptBase64Unsafe puts a fresh 12-byte IV
 * before the ciphertext and tag; decryptBase64Unsafe splits that same layout back apart. Every
 * getInstance call builds a new object over the same preferences file.
 */
package com.meltarix.portal.android.lib.authenticator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * Encrypts secrets such as refresh tokens with AES-GCM under a key of the app, created on first
 * use and kept in the app's private preferences. The text form is Base64 of IV and ciphertext.
 * The "Unsafe" methods throw on failure; decryptBase64 answers null instead.
 */
public final class EncryptHelper {

    private static final String PREFERENCES = "EncryptHelper";
    private static final String KEY = "aes_key";
    /**
     * Decryption takes the first 12 decoded bytes as the IV.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Static, because every instance shares one stored key. The lock makes concurrent first calls
     * create and store only one key.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences preferences;

    private EncryptHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static EncryptHelper getInstance(Context context) {
        return new EncryptHelper(context.getApplicationContext());
    }

    public String encryptBase64Unsafe(String plainText) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // Uses a fresh random IV per call, since GCM must never reuse an IV under one key. The
        // same text therefore encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // The layout is the IV, then the ciphertext with its 16-byte tag. A 5-byte text gives 12 +
        // 5 + 16 = 33 bytes, which is 44 Base64 characters without line breaks.
        return Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array(),
                Base64.NO_WRAP);
    }

    public String decryptBase64Unsafe(String encryptedText) throws GeneralSecurityException {
        try {
            // DEFAULT decoding also reads the NO_WRAP output of encryption.
            byte[] data = Base64.decode(encryptedText, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // doFinal also verifies the tag. A wrong key or altered text throws an
            // AEADBadTagException, which is a GeneralSecurityException.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Not Base64, or shorter than an IV.
            throw new GeneralSecurityException("Not an encrypted text", e);
        }
    }

    /**
     * @return the plain text, or null when the text can't be decrypted.
     */
    public String decryptBase64(String encryptedText) {
        try {
            return decryptBase64Unsafe(encryptedText);
        } catch (GeneralSecurityException e) {
            // Every GeneralSecurityException, including tag and key-creation failures, is logged
            // and becomes null.
            Timber.w(e, "Decryption failed");
            return null;
        }
    }

    public int getNumberOfKeysSaved() {
        // There is only one key slot, so the answer is 0 or 1.
        return preferences.contains(KEY) ? 1 : 0;
    }

    @SuppressLint("ApplySharedPref")
    private SecretKey key() throws GeneralSecurityException {
        synchronized (LOCK) {
            String stored = preferences.getString(KEY, null);
            if (stored != null) {
                return new SecretKeySpec(Base64.decode(stored, Base64.DEFAULT), "AES");
            }
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            // Written synchronously: text encrypted with a key that is not stored can never be read.
            preferences.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        }
    }
}
