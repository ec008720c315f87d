/*
 * App brands; unlike AccountBrand, this enum has no fallback constant.
 */
package com.meltarix.portal.android.cocos.model.context.types

/**
 * The brand an app is published under.
 */
enum class AppBrand {
    WEBDE,
    MAILCOM,
    EUE,
    GMXNET,
    GMXCOM,
    STRATO
}
