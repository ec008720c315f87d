/*
 * Persists the details, address, contact and permission sections of a user-data response into one
 * private SharedPreferences file and reads them back through the MobsiData getters. Every key is
 * the account UUID followed by a field suffix, so several accounts can share the file and clean
 * can drop one account by prefix. storeDemographicData batches all writes on a single Editor and
 * applies them once. Each getter opens the file again and substitutes a fixed default when its key
 * is missing.
 */
package com.meltarix.portal.android.onlinestorage.application.account.mobsi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.meltarix.portal.android.onlinestorage.application.data.AppSharedPrefsRegistry;

import java.util.Map.Entry;

import timber.log.Timber;

public class MobsiStore implements MobsiData {

    /**
     * Value stored under the opt-out key; getOptOut also returns it when no value has been saved
     * for the account.
     */
    public static final int OPT_OUT = 1;

    private static final String PREFS_AGE = "age";
    private static final String PREFS_GENDER_ENUM = "gender_int";
    private static final String PREFS_BIRTHDATE = "birthdate";
    private static final String PREFS_COUNTRYISO = "countryIso";
    private static final String PREFS_REGISTEREDSINCE = "registeredSince";
    private static final String PREFS_ZIPCODE = "zipcode";
    /**
     * This suffix begins with a dot, unlike the others, giving keys such as abc.lastchecked for
     * UUID abc; it is written only by storeDemographicData.
     */
    private static final String PREFS_LASTCHECKED = ".lastchecked";
    private static final String PREFS_OPTOUT = "optOut";
    private static final String PREFS_HASHED_UAS_ACCOUNT_ID = "hashedUasAccountId";
    private static final String PREFS_FIRSTNAME = "firstName";
    private static final String PREFS_LASTNAME = "lastName";

    /**
     * One preference file serves all accounts; separation between accounts comes only from the
     * UUID key prefix.
     */
    private static final String MOBSI_PREFERENCES = AppSharedPrefsRegistry.MOBSI_STORE.getPreferenceName();

    private final Context context;

    /**
     * Prefix for every key this instance reads, writes or removes.
     */
    private final String accountUuid;

    public MobsiStore(Context context, String accountUuid) {
        this.context = context;
        this.accountUuid = accountUuid;
    }

    /**
     * Copies each non-null section of the response into preferences; a null section leaves that
     * account's earlier values untouched. All puts go to one Editor so they land together on
     * apply.
     */
    public void storeDemographicData(UserDataResponse userDataResponse) {
        Timber.d("Received user data: %s", userDataResponse.toString());
        Editor editor = context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).edit();
        UserDataResponse.Details details = userDataResponse.getDetails();
        if (details != null) {
            // A missing age is stored as -1, the same value getAge returns when nothing is saved,
            // so callers cannot tell the two cases apart.
            final int age = details.getAge() != null ? details.getAge().intValue() : -1;
            storeAge(editor, age);
            storeBirthdate(editor, details.getBirthDate());
            storeHashedAccountId(editor, details.getHashedUasAccountId());
            storeRegisteredSince(editor, details.getRegisteredSince());
        }
        UserDataResponse.Address address = userDataResponse.getAddress();
        if (address != null) {
            storeZipcode(editor, address.getZipCode());
            storeCountryISO(editor, address.getCountryIso());
        }
        UserDataResponse.Contact contact = userDataResponse.getContact();
        if (contact != null) {
            storeGender(editor, contact.getGender());
            storeFirstName(editor, contact.getFirstName());
            storeLastName(editor, contact.getLastName());
        }
        UserDataResponse.Permissions permissions = userDataResponse.getPermissions();
        if (permissions != null) {
            storeOptOut(editor, permissions.getOptout());
        }

        // The timestamp is written even when every section was null, so it records the last time a
        // response arrived.
        editor.putLong(accountUuid + PREFS_LASTCHECKED, System.currentTimeMillis());
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // getters called right after see the new values.
        editor.apply();
    }


    private void storeOptOut(Editor editor, int optOut) {
        editor.putInt(accountUuid + PREFS_OPTOUT, optOut);
    }

    /**
     * Zip code, registration date and country are skipped when null so an earlier stored value
     * survives; the other string fields are written as given.
     */
    private void storeZipcode(Editor editor, String zipcode) {
        if (zipcode != null) {
            editor.putString(accountUuid + PREFS_ZIPCODE, zipcode);
        }
    }

    private void storeRegisteredSince(Editor editor, String registeredSince) {
        if (registeredSince != null) {
            editor.putString(accountUuid + PREFS_REGISTEREDSINCE, registeredSince);
        }
    }

    private void storeCountryISO(Editor editor, String countryIso) {
        if (countryIso != null) {
            editor.putString(accountUuid + PREFS_COUNTRYISO, countryIso);
        }
    }

    private void storeAge(Editor editor, int age) {
        editor.putInt(accountUuid + PREFS_AGE, age);
    }

    private void storeHashedAccountId(Editor editor, String hashedUasAccountId) {
        editor.putString(accountUuid + PREFS_HASHED_UAS_ACCOUNT_ID, hashedUasAccountId);
    }

    private void storeBirthdate(Editor editor, String birthDate) {
        editor.putString(accountUuid + PREFS_BIRTHDATE, birthDate);
    }

    /**
     * Only the exact strings MALE and FEMALE map to their constants; anything else, including
     * lowercase forms, becomes UNKNOWN. The ordinal is stored, so reordering the Gender constants
     * would change what existing stored values mean.
     */
    private void storeGender(Editor editor, String gender) {
        final Gender genderEnum;
        switch (gender) {
            case "MALE":
                genderEnum = Gender.MALE;
                break;
            case "FEMALE":
                genderEnum = Gender.FEMALE;
                break;
            default:
                genderEnum = Gender.UNKNOWN;
                break;
        }
        editor.putInt(accountUuid + PREFS_GENDER_ENUM, genderEnum.ordinal());
    }

    private void storeFirstName(Editor editor, String firstName) {
        editor.putString(accountUuid + PREFS_FIRSTNAME, firstName);
    }

    private void storeLastName(Editor editor, String lastName) {
        editor.putString(accountUuid + PREFS_LASTNAME, lastName);
    }

    @Override
    public String getZipCode() {
        // Returns an underscore placeholder when no zip code is stored; registeredSince and
        // countryIso use the same placeholder.
        return context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).getString(accountUuid + PREFS_ZIPCODE, "_");
    }

    @Override
    public String getRegisteredSince() {
        return context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).getString(accountUuid + PREFS_REGISTEREDSINCE, "_");
    }

    @Override
    public String getCountryIso() {
        return context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).getString(accountUuid + PREFS_COUNTRYISO, "_");
    }

    @Override
    public int getAge() {
        return context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).getInt(accountUuid + PREFS_AGE, -1);
    }

    @Override
    public Gender getGender() {
        // Turns the stored ordinal back into a Gender; with nothing stored, ordinal 0 selects the
        // first declared constant.
        int ordinal = context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).getInt(accountUuid + PREFS_GENDER_ENUM, 0);
        return Gender.values()[ordinal];
    }

    @Override
    public String getFirstName() {
        // Names and the hashed id default to an empty string rather than the underscore used for
        // the location fields.
        return context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).getString(accountUuid + PREFS_FIRSTNAME, "");
    }

    @Override
    public String getLastName() {
        return context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).getString(accountUuid + PREFS_LASTNAME, "");
    }

    @Override
    public String getHashedAccountId() {
        return context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).getString(accountUuid + PREFS_HASHED_UAS_ACCOUNT_ID, "");
    }

    @Override
    public int getOptOut() {
        // With no stored value the account is reported as OPT_OUT, which is 1.
        return context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).getInt(accountUuid + PREFS_OPTOUT, OPT_OUT);
    }

    /**
     * Removes every preference whose key starts with this account's UUID, the last-checked
     * timestamp included. Each removal is committed synchronously on its own, which the lint
     * suppression permits.
     */
    @SuppressLint("ApplySharedPref")
    public void clean() {
        for (Entry<String, ?> entry : context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE).getAll().entrySet()) {
            String preferenceKey = entry.getKey();
            if (preferenceKey.startsWith(accountUuid)) {
                context.getSharedPreferences(MOBSI_PREFERENCES, Context.MODE_PRIVATE)
                        .edit()
                        .remove(preferenceKey)
                        .commit();
            }
        }
    }

}
