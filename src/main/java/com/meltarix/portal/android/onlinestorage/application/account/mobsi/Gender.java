/*
 * Lists the genders MobsiStore records for an account, each with a one-letter short form, so
 * UNKNOWN is sent as "u".
 */
package com.meltarix.portal.android.onlinestorage.application.account.mobsi;

/**
 * MobsiStore stores the ordinal, and an unset value reads as ordinal 0, so UNKNOWN stays first and
 * the order must not change.
 */
public enum Gender {
    UNKNOWN("u"),
    MALE("m"),
    FEMALE("f");

    private final String shortForm;

    Gender(String shortForm) {
        this.shortForm = shortForm;
    }

    /**
     * The one-letter form sent in tracking parameters.
     */
    public String getShortForm() {
        return shortForm;
    }
}
