/*
 * Creates a new Retrofit interface and a new CocosBackend on every call, using the endpoint,
 * bundle id, header and context from the configuration. It then runs the request synchronously, so
 * the callback fires on the caller's thread before the method returns. The User-Agent combines the
 * default agent with the app header and version code.
 */
package com.meltarix.portal.android.cocos

import com.meltarix.portal.android.cocos.configurationtypes.ConfigurationType
import com.meltarix.portal.android.cocos.deserialization.JacksonConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.Locale

class DefaultCocosRequestExecutor<DOCUMENT> @JvmOverloads constructor(
    private val cocosConfiguration: CocosConfiguration,
    private val cocosType: CocosType,
    private val useDraftCocos: Boolean,
    private val configType: ConfigurationType,
    private val okHttpClient: OkHttpClient
) : CocosRequestExecutor<DOCUMENT> {

    override fun executeCocosRequest(callback: CocosCallback<DOCUMENT>) {
        CocosBackend<DOCUMENT>(
            createCocosRestInterface(),
            configType,
            cocosConfiguration.cocosBundleId,
            useDraftCocos,
            generateCocosUserAgent(),
            cocosConfiguration.xUiAppHeader,
            callback,
            cocosType
        )
            .executeCocosRequest(cocosConfiguration.cocosContext)
    }

    private fun createCocosRestInterface(): CocosRestInterface {
        // Every request builds a new Retrofit instance, but all of them share the injected
        // OkHttpClient.
        return Retrofit.Builder()
            .baseUrl(appendSlashIfNecessary(cocosConfiguration.cocosEndpointUrl))
            .addConverterFactory(JacksonConverterFactory.create())
            .client(okHttpClient)
            .build()
            .create(CocosRestInterface::class.java)
    }

    /**
     * Retrofit rejects base URLs without a trailing slash, so "a/b" becomes "a/b/" and "a/b/" is
     * left unchanged.
     */
    private fun appendSlashIfNecessary(url: String): String = if (!url.endsWith("/")) "$url/" else url

    /**
     * For example, default agent "UA", header "app" and version 12 give "UA
     * [APPNME/app;APPVS/12;APPTNME/andall]".
     */
    private fun generateCocosUserAgent() = String.format(
        Locale.US,
        "%s [APPNME/%s;APPVS/%s;APPTNME/andall]",
        cocosConfiguration.defaultUserAgent,
        cocosConfiguration.xUiAppHeader,
        cocosConfiguration.cocosContext.client.app.appVersionCode
    )

}
