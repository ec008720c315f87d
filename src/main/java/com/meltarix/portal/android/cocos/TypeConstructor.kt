package com.meltarix.portal.android.cocos

import com.fasterxml.jackson.databind.type.TypeFactory
import com.meltarix.portal.android.cocos.model.CocosRestResponse

/**
 * Builds the full Jackson type CocosRestResponse<T>, because generic document types are erased at
 * runtime and CocosBackend cannot infer them.
 */
class TypeConstructor {
    companion object {
        /**
         * A convenience method to construct a complex CocosType (e.g., CocosType<Map<String, Document>>) when the type
         * T of a class is known but the type descriptor is not available.
         * @param mapClass the class of the map (e.g., HashMap)
         * @param keyClass the class of the key of the map (e.g., String)
         * @param valueClass the class of the value of the map (e.g., String)
         * @return the type descriptor of type CocosType<T>
         */
        @JvmStatic
        fun constructMapType(mapClass: Class<*>, keyClass: Class<*>, valueClass: Class<*>): CocosType {
            val typeFactory = TypeFactory.defaultInstance()
            // For example, (HashMap, String, Document) yields CocosRestResponse<HashMap<String,
            // Document>>. The JSON object keys are read as keyClass.
            val outerType = typeFactory.constructParametricType(
                CocosRestResponse::class.java,
                typeFactory.constructMapLikeType(mapClass, keyClass, valueClass)
            )
            return CocosType(outerType)
        }

        /**
         * A convenience method to construct a simple CocosType (e.g., CocosType<Document>) when the type of a class is
         * known but the type descriptor is not available.
         * @param clazz the class of the type T
         * @return the type descriptor of type CocosType<T>
         */
        @JvmStatic
        fun constructType(clazz: Class<*>): CocosType {
            val typeFactory = TypeFactory.defaultInstance()
            // For example, constructType(Document::class.java) yields CocosRestResponse<Document>.
            return CocosType(typeFactory.constructParametricType(CocosRestResponse::class.java, clazz))
        }
    }
}
