/*
 * Read access to one account's stored demographic profile: location, registration, age, gender,
 * names, hashed account id and opt-out flag.
 */
package com.meltarix.portal.android.onlinestorage.application.account.mobsi;

public interface MobsiData {

    String getZipCode();

    String getRegisteredSince();

    String getCountryIso();

    int getAge();

    Gender getGender();

    String getFirstName();

    String getLastName();

    String getHashedAccountId();

    int getOptOut();

}
