/*
 * Serializes one request value to JSON bytes with the ObjectWriter supplied by
 * JacksonConverterFactory and wraps them in an OkHttp body labelled as UTF-8 JSON.
 */
package com.meltarix.portal.android.cocos.deserialization

import com.fasterxml.jackson.databind.ObjectWriter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

internal class JacksonRequestBodyConverter<T> internal constructor(
    private val adapter: ObjectWriter
) : Converter<T, RequestBody> {

    override fun convert(value: T): RequestBody {
        return adapter.writeValueAsBytes(value).toRequestBody(MEDIA_TYPE)
    }

    companion object {
        /**
         * Parsed once and shared by every converter instance.
         */
        private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaTypeOrNull()
    }
}
