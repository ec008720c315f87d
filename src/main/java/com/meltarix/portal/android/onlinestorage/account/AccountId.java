/*
 * Value type around the account uuid: two ids with equal strings are equal and hash alike, so it
 * works as a map key or in list lookups.
 */
package com.meltarix.portal.android.onlinestorage.account;

/**
 * The id of an account: the uuid the host gave it.
 */
public final class AccountId {

    private final String value;

    public AccountId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AccountId && value.equals(((AccountId) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
