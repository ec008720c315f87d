/*
 * Builds a Retrofit converter factory that turns request bodies into JSON with one Jackson
 * ObjectMapper, set up in create, which is the only way to construct it. requestBodyConverter
 * hands a writer bound to the target type to JacksonRequestBodyConverter, and responses are left
 * to other factories.
 */
package com.meltarix.portal.android.cocos.deserialization

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class JacksonConverterFactory private constructor(
    private val mapper: ObjectMapper
) : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Building the JavaType from the reflected Type keeps generic parameters, so element types
        // of collections are written correctly.
        val javaType = mapper.typeFactory.constructType(type)
        val writer = mapper.writerFor(javaType)
        return JacksonRequestBodyConverter<Any>(writer)
    }

    /**
     * Returning null tells Retrofit this factory cannot read responses, so the next registered
     * factory is tried.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Nothing? = null

    companion object {
        @JvmStatic
        fun create(): JacksonConverterFactory {
            val mapper = ObjectMapper().registerKotlinModule()
            // These deserialization settings map unknown enum values to the enum's default and
            // skip unknown JSON fields instead of failing.
            mapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

            return JacksonConverterFactory(mapper)
        }
    }
}
