/*
 * Account brands. Jackson reads an unlisted name as UNKNOWN when the mapper enables its
 * default-value feature.
 */
package com.meltarix.portal.android.cocos.model.context.types

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue

enum class AccountBrand {
    WEBDE,
    MAILCOM,
    EUE,
    GMXNET,
    GMXCOM,

    @JsonEnumDefaultValue
    UNKNOWN
}
