/*
 * Represents a host-side account backed by a per-uuid SharedPreferences file that holds the login
 * name and brand, read lazily and cached in fields. Profile data such as the hashed id, opt-out
 * flag and names comes from a MobsiStore when the brand capability has mobsi, and otherwise from
 * the installation id or fixed defaults. Android account lookups go through
 * AndroidAccountInteractor with a unified login name, and delete clears both the preferences and
 * the MobsiStore.
 */
package com.meltarix.portal.android.onlinestorage.application.account;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.lib.authenticator.oauth2client.JsonOAuth2ClientFactoryFactory;
import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiData;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiStore;
import com.meltarix.portal.android.onlinestorage.application.authenticator.OAuthCredentialStore;
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences;
import com.meltarix.portal.android.onlinestorage.config.BrandCapabilities;
import com.meltarix.portal.android.onlinestorage.config.PreferencesToRxJavaConverter;
import com.meltarix.portal.android.onlinestorage.monitoring.Installation;

import java.util.Collections;
import java.util.Set;

public class SimpleHostAccount implements HostAccount {

    private static final String PREF_USERNAME = "USERNAME";
    private static final String PREF_BRAND = "BRAND";

    private final Context context;
    private final String uuid;
    private final SharedPreferences preferences;
    /**
     * Each account reports only the CLOUD capability, and the set is immutable.
     */
    private final Set<Capability> capabilities = Collections.singleton(Capability.CLOUD);
    private final MobsiStore mobsiStore;
    private final Installation installation;
    private final AndroidAccountInteractor androidAccountInteractor;
    private String userName;
    // UNKNOWN marks a brand that is not loaded yet
    private int accountBrand = Brand.UNKNOWN.getId();

    public SimpleHostAccount(Context context, String uuid) {
        this.context = context;
        // The file name is derived from the uuid, so each account has its own preferences, and any
        // instance with the same uuid sees the same data.
        this.preferences = context.getSharedPreferences(uuid + "_PREFERENCES", Context.MODE_PRIVATE);
        this.uuid = uuid;
        mobsiStore = new MobsiStore(context, uuid);
        installation = new Installation(
                new AppSettingsPreferences(context, new PreferencesToRxJavaConverter()));
        androidAccountInteractor = new AndroidAccountInteractor();
    }

    /**
     * Stores the name and brand asynchronously with apply, but also sets the fields, so this
     * instance returns them at once without reading them back.
     */
    SimpleHostAccount(Context context, String uuid, int brand, String userName) {
        this(context, uuid);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_USERNAME, userName);
        editor.putInt(PREF_BRAND, brand);
        editor.apply();
        this.userName = userName;
        this.accountBrand = brand;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getHashedAccountId() {
        // Without mobsi, the id is the installation id in 32-character form rather than the value
        // held in this account's uuid-keyed store.
        if (BrandCapabilities.hasMobsi()) {
            return mobsiStore.getHashedAccountId();
        } else {
            return installation.getIdAs32Characters();
        }
    }

    @Override
    public int getOptOutFlag() {
        if (BrandCapabilities.hasMobsi()) {
            return mobsiStore.getOptOut();
        }

        // Brands without mobsi always report an opt-out flag of OPT_OUT.
        return MobsiStore.OPT_OUT;
    }

    public MobsiData getMobsiStore() {

        // Access fails fast with a RuntimeException in brands without mobsi, so callers must check
        // the capability first.
        if (!BrandCapabilities.hasMobsi()) {
            throw new RuntimeException("Mobsi not available in this brand");
        }
        return mobsiStore;
    }

    @Override
    public Set<Capability> getCapabilities() {
        return capabilities;
    }

    @Override
    public String getLoginName() {
        // An empty or unset name triggers a read from preferences, defaulting to an empty string;
        // once a non-empty name is cached, preferences are not read again.
        if (StringUtils.isEmpty(userName)) {
            userName = preferences.getString(PREF_USERNAME, "");
        }
        return userName;
    }

    @Override
    @Deprecated
    public String getLoginToken() {
        return "";
    }

    @Nullable
    @Override
    public String getRestServiceId() {
        return null;
    }

    @Override
    public String getFirstName() {
        if (BrandCapabilities.hasMobsi()) {
            return mobsiStore.getFirstName();
        } else {
            return "";
        }
    }

    @Override
    public String getLastName() {
        if (BrandCapabilities.hasMobsi()) {
            return mobsiStore.getLastName();
        } else {
            return "";
        }
    }

    @Override
    public String getUasHost() {
        return null;
    }

    @Override
    public int getBrand() {
        // A stored UNKNOWN or a missing key keeps the sentinel, so preferences are read again on
        // each call.
        if (accountBrand == Brand.UNKNOWN.getId()) {
            accountBrand = preferences.getInt(PREF_BRAND, Brand.UNKNOWN.getId());
        }
        return accountBrand;
    }

    @SuppressLint("ApplySharedPref")
    public void setAccountBrand(int accountBrand) {
        // Unlike the constructor, this uses commit, which writes synchronously, so the brand is on
        // disk when the method returns.
        this.accountBrand = accountBrand;
        preferences.edit().putInt(PREF_BRAND, accountBrand).commit();
    }

    /**
     * See {@link com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount#getAndroidAccount()}
     */
    @Override
    public Account getAndroidAccount() throws AndroidAccountInteractor.AndroidAccountRetrievalException {
        // Uses the non-workaround path: if the plain add is refused, the exception propagates
        // instead of a trailing-space name being tried.
        return androidAccountInteractor.getAndroidAccount(context, getUnifiedLoginName());
    }

    /**
     * See {@link com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount#getAndroidAccount()}
     */
    public Account getAndroidAccountConsideringWorkaround() throws AndroidAccountInteractor.AndroidAccountRetrievalException {
        return androidAccountInteractor.getAndroidAccountConsideringWorkaround(context, getUnifiedLoginName());
    }

    String getUnifiedLoginName() {
        // For the WEBDE brand id only, a login name with no at sign gets the fixed domain suffix
        // appended; names that already contain one pass unchanged. Both the Android account lookup
        // and creation use this unified form.
        String unifiedAccountName = getLoginName();
        // WEBDE logins may lack their domain
        if (getBrand() == Brand.WEBDE.getId() && unifiedAccountName.indexOf('@') < 0) {
            unifiedAccountName += "@web.de";
        }

        return unifiedAccountName;
    }

    @Override
    public String getMobileContextEndpoint() {
        // Builds a new factory chain on each call, keyed by the name of the current brand, so a
        // brand change made through setAccountBrand is seen at once.
        return new JsonOAuth2ClientFactoryFactory(new OAuthCredentialStore(context))
                .oAuth2ClientFactory(Brand.getBrandName(getBrand()))
                .contextEndpoint();
    }

    @SuppressLint("ApplySharedPref")
    public void delete() {
        // The clear is committed synchronously, so the emptied preferences are on disk before the
        // mobsi data is cleaned.
        preferences.edit().clear().commit();
        mobsiStore.clean();
    }
}
