/*
 * Sends one blocking lookup request through the Retrofit interface, choosing the draft or the
 * normal endpoint, then turns the raw response into a DOCUMENT and passes it to the callback.
 * Parsing checks, in order, for HTTP 200, a non-null body, a merge status of SUCCESS and a
 * document in the first payload entry. Each failed check, and any IOException from the call or
 * from Jackson parsing, reaches callback.onError as a CocosException; other runtime exceptions
 * propagate to the caller.
 */
package com.meltarix.portal.android.cocos

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.meltarix.portal.android.cocos.configurationtypes.ConfigurationType
import com.meltarix.portal.android.cocos.model.CocosRestResponse
import com.meltarix.portal.android.cocos.model.context.CocosContext
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException

class CocosBackend<DOCUMENT>(
    private val backendInterface: CocosRestInterface,
    private val configType: ConfigurationType,
    private val bundleId: String,
    private val useDraftCocos: Boolean,
    private val userAgent: String,
    private val xUiAppHeader: String,
    private val callback: CocosCallback<DOCUMENT>,
    private val cocosType: CocosType
) {

    /**
     * Unknown JSON properties are ignored so extra server fields do not break parsing, and unknown
     * enum names fall back to the enum's Jackson default value instead of failing.
     */
    private val mapper = ObjectMapper().apply {
        disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
    }.registerKotlinModule()

    internal fun executeCocosRequest(cocosContext: CocosContext) {
        try {
            val call = if (useDraftCocos) {
                backendInterface.executeCocosRequestDraft(
                    userAgent,
                    xUiAppHeader,
                    configType.typeValue,
                    bundleId,
                    cocosContext
                )
            } else {
                backendInterface.executeCocosRequest(
                    userAgent,
                    xUiAppHeader,
                    configType.typeValue,
                    bundleId,
                    cocosContext
                )
            }
            // execute() runs the request on the calling thread, so this method blocks until the
            // response arrives or fails.
            callback.onSuccess(parseResponse(call.execute()))
        } catch (e: CocosException) {
            callback.onError(e)
        } catch (e: IOException) {
            // Jackson parse errors also land here, because JsonProcessingException extends
            // IOException.
            callback.onError(CocosException("Request to cocos failed", e))
        }
    }

    private fun parseResponse(response: Response<ResponseBody>): DOCUMENT {
        // Only status 200 is accepted; any other code, including other 2xx codes, throws before
        // the body is read.
        val responseBody = if (response.code() == 200) response.body()?.string()
        else throw CocosException("The CoCos request failed, HTTP status: " + response.code())
        return if (responseBody != null) {
            deserializeResponse(responseBody)
        } else throw CocosException("The CoCos request failed, BODY is null")
    }

    private fun deserializeResponse(responseBody: String): DOCUMENT {
        // The erased DOCUMENT type cannot be recovered at runtime, so the full generic type comes
        // from cocosType.
        val restResponse: CocosRestResponse<DOCUMENT?> =
            mapper.readValue(responseBody, cocosType.javaType)
        if ("SUCCESS" != restResponse.mergeStatus)
            throw CocosException("The CoCos request failed, merge status not SUCCESS")
        // Only the first payload entry is used; an empty list or a null document there is an
        // error.
        return restResponse.lookupPayload.firstOrNull()?.document
            ?: throw CocosException("The CoCos request failed, invalid response")
    }
}
