/*
 * Declares the two lookup POST calls, which differ only in the trailing /draft path segment. Both
 * send the context as the JSON body with a vendor lookup content type and fill the path from the
 * configuration type and bundle id. They return the raw ResponseBody, so status checks and parsing
 * are left to the caller.
 */
package com.meltarix.portal.android.cocos

import com.meltarix.portal.android.cocos.model.context.CocosContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface CocosRestInterface {

    /**
     * The relative path resolves against the Retrofit base URL, which must end with a slash.
     */
    @POST("{configurationType}/{bundleId}/lookUp")
    @Headers(
        "Content-Type: application/vnd.com.meltarix.cocos.lookup-v1+json",
        "Accept-Charset: utf-8"
    )
    fun executeCocosRequest(
        @Header("User-Agent") userAgent: String,
        @Header("X-UI-APP") xUiApp: String,
        @Path("configurationType") configurationType: String,
        @Path("bundleId") bundleId: String,
        @Body cocosContext: CocosContext
    ): Call<ResponseBody>

    @POST("{configurationType}/{bundleId}/lookUp/draft")
    @Headers(
        "Content-Type: application/vnd.com.meltarix.cocos.lookup-v1+json",
        "Accept-Charset: utf-8"
    )
    fun executeCocosRequestDraft(
        @Header("User-Agent") userAgent: String,
        @Header("X-UI-APP") xUiApp: String,
        @Path("configurationType") configurationType: String,
        @Path("bundleId") bundleId: String,
        @Body cocosContext: CocosContext
    ): Call<ResponseBody>
}
