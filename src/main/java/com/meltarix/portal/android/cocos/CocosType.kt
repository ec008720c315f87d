package com.meltarix.portal.android.cocos

import com.fasterxml.jackson.databind.JavaType

/**
 * The full Jackson type of a lookup response, built by [TypeConstructor].
 */
class CocosType(val javaType: JavaType)
