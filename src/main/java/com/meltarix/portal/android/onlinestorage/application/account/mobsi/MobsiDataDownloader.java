/*
 * For each listed host account, gets a token for the mobsi scope from the Android AccountManager,
 * fetches the user data document with it through the app's OkHttpClient, parses it with Jackson
 * and passes it to that account's MobsiStore. The loop runs over a copy of the account list, so
 * deletions during the download do not disturb it. Any exception for an account, whether from the
 * token, the request or the parsing, is caught per account.
 */
package com.meltarix.portal.android.onlinestorage.application.account.mobsi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount;
import com.meltarix.portal.android.onlinestorage.config.BrandCapabilities;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import javax.inject.Inject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Fetches the user data (demographics, names, opt-out) of every host account from the mobsi server
 * and keeps it in the account's MobsiStore. Brands without mobsi skip it. Uses the network and
 * AccountManager's blocking token call, so it must not run on the main thread.
 */
public class MobsiDataDownloader {

    /**
     * Configured once and shared; unknown JSON properties are skipped instead of failing the
     * parse.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Context context;
    private final HostAccountManager hostAccountManager;

    @Inject
    public MobsiDataDownloader(Context context, HostAccountManager hostAccountManager) {
        this.context = context;
        this.hostAccountManager = hostAccountManager;
    }

    /**
     * A failure for one account is logged and leaves its stored data as it was; the other
     * accounts are still downloaded.
     */
    public void downloadMobsiDataRespectingBrandCapability() {
        if (!BrandCapabilities.hasMobsi()) {
            return;
        }
        for (SimpleHostAccount account : hostAccountManager.getListOfAccounts()) {
            try {
                // A new MobsiStore keyed by the account's uuid, so each account's data is kept
                // apart.
                new MobsiStore(context, account.getUuid()).storeDemographicData(download(account));
            } catch (Exception e) {
                Timber.w(e, "Mobsi data download failed for %s", account.getUuid());
            }
        }
    }

    private UserDataResponse download(SimpleHostAccount account) throws Exception {
        Account androidAccount = account.getAndroidAccount();
        String accessToken = AccountManager.get(context)
                .blockingGetAuthToken(androidAccount, context.getString(R.string.mobsi_token_scope), true);
        if (accessToken == null) {
            throw new IllegalStateException("No access token for mobsi");
        }
        Request request = new Request.Builder()
                .url(context.getString(R.string.mobsi_user_data_url))
                .addHeader("Authorization", "Bearer " + accessToken)
                .get()
                .build();
        // try-with-resources closes the response on every path, including the throws below.
        try (Response response = ComponentProvider.getApplicationComponent().getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-success code or a missing body fails this account; for example, a 401 ends as
            // "Mobsi server answered 401".
            if (!response.isSuccessful() || body == null) {
                throw new IllegalStateException("Mobsi server answered " + response.code());
            }
            // string() reads the whole body into memory before it is parsed.
            return OBJECT_MAPPER.readValue(body.string(), UserDataResponse.class);
        }
    }
}
