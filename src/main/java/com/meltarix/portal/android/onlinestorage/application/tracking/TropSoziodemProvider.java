/*
 * Turns the user's profile data from MobsiData into one encrypted query parameter.
 * buildSoziodemParameter lays out gender short form, age, country plus zip code and registration
 * date behind a random four-digit prefix; encrypt turns that into AES ciphertext that is
 * Base64-encoded and then URL-encoded; getCRXParameter chains the two.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking;

import android.net.Uri;
import android.util.Base64;

import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

class TropSoziodemProvider {

    private static final String CHAR_ENCODING = "UTF-8";
    private static final String ENCRYPTION_ALGORITHM = "AES";

    private final MobsiData mobsiManager;
    private final Random random;

    TropSoziodemProvider(MobsiData mobsiManager, Random random) {
        this.mobsiManager = mobsiManager;
        this.random = random;
    }

    /**
     * Any exception from either step, such as a registration date that does not parse or a key the
     * cipher rejects, is logged at debug level and yields an empty string, so callers never see
     * the failure.
     */
    String getCRXParameter() {
        try {
            return encrypt(buildSoziodemParameter());
        } catch (Exception ex) {
            Timber.d(ex, "Could not compute crx parameter");
            return "";
        }
    }

    private String encrypt(String data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        String key = "AES_KEY_PLACEHOLDER";
        // The bare algorithm name leaves mode and padding to the security provider's defaults; the
        // decoded key must have a length AES accepts, otherwise init throws InvalidKeyException.
        Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
        SecretKeySpec secretKeySpec = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), ENCRYPTION_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        byte[] encrypted = cipher.doFinal(data.getBytes(CHAR_ENCODING));
        // NO_WRAP keeps the Base64 on one line; the URL encoding that follows escapes the '+', '/'
        // and '=' characters Base64 may contain.
        String encryptedString = new String(Base64.encode(encrypted, Base64.NO_WRAP), CHAR_ENCODING);
        return URLEncoder.encode(encryptedString, CHAR_ENCODING);
    }

    private String buildSoziodemParameter() throws ParseException {
        // nextInt(9999) gives 0 to 9998, zero-padded to four digits, so 42 becomes "0042".
        String poid = String.format(Locale.US, "%04d", random.nextInt(9999));
        SimpleDateFormat unformattedDf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat originalDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

        Uri.Builder builder = new Uri.Builder();
        builder.authority(poid);
        builder.appendQueryParameter("pg", mobsiManager.getGender().getShortForm());
        builder.appendQueryParameter("pa", String.valueOf(mobsiManager.getAge()));
        // The country code is upper-cased and joined to the zip code, so "de" and "12345" become
        // "DE_12345".
        builder.appendQueryParameter("pp", mobsiManager.getCountryIso().toUpperCase(Locale.US) + '_' + mobsiManager.getZipCode());
        String registrationDate = mobsiManager.getRegisteredSince();
        Date convertedDate = originalDf.parse(registrationDate);
        String formattedDate = unformattedDf.format(convertedDate);
        builder.appendQueryParameter("pr", formattedDate);
        // With only an authority set, the builder yields a string like "//0042?pg=x&pa=30&…"; the
        // two replacements turn it into "0042&pg=x&pa=30&…".
        return builder.toString().replace("//", "").replace("?", "&");
    }
}
