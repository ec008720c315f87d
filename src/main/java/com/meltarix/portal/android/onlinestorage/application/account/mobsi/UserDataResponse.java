/*
 * Maps the mobsi user data JSON into four optional sections, each a nested class whose private
 * fields Jackson fills through the properties found via the public getters. Unknown properties are
 * ignored at every level, so extra server fields do not break the parse. toString reports only
 * which sections are present and keeps the personal values out of logs.
 */
package com.meltarix.portal.android.onlinestorage.application.account.mobsi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user data document of the mobsi server, read with Jackson. Every section may be missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDataResponse {

    /**
     * Each section field stays null when its object is absent from the JSON.
     */
    private Details details;
    private Address address;
    private Contact contact;
    private Permissions permissions;

    @Nullable
    public Details getDetails() {
        return details;
    }

    @Nullable
    public Address getAddress() {
        return address;
    }

    @Nullable
    public Contact getContact() {
        return contact;
    }

    @Nullable
    public Permissions getPermissions() {
        return permissions;
    }

    @NonNull
    @Override
    public String toString() {
        return "UserDataResponse{details=" + (details != null) + ", address=" + (address != null)
                + ", contact=" + (contact != null) + ", permissions=" + (permissions != null) + "}";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Details {
        /**
         * Integer rather than int, so a missing age stays null instead of reading as 0.
         */
        private Integer age;
        private String birthDate;
        private String hashedUasAccountId;
        private String registeredSince;

        @Nullable
        public Integer getAge() {
            return age;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public String getHashedUasAccountId() {
            return hashedUasAccountId;
        }

        public String getRegisteredSince() {
            return registeredSince;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Address {
        private String zipCode;
        private String countryIso;

        public String getZipCode() {
            return zipCode;
        }

        public String getCountryIso() {
            return countryIso;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Contact {
        private String gender;
        private String firstName;
        private String lastName;

        /**
         * Never null: MobsiStore switches on it, so a missing gender reads as "UNKNOWN".
         */
        @NonNull
        public String getGender() {
            return gender != null ? gender : "UNKNOWN";
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Permissions {
        /**
         * Preset so that a permissions section without an optout field reads as
         * MobsiStore.OPT_OUT; when the whole section is missing, getPermissions returns null
         * instead.
         */
        private int optout = MobsiStore.OPT_OUT;

        public int getOptout() {
            return optout;
        }
    }
}
