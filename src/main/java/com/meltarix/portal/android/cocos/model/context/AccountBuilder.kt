package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AccountBrand

/**
 * Helper class to validate and build an [Account].
 * Adds the ability to put properties to the [Account] which will be serialized.
 *
 * Example:
 *
 * ```kotlin
 * val user = AccountBuilder()
 *      .setBrand(AccountBrand.GMX_COM)
 *      .setHashedAccountId("b3a8e0e1f9ab1bfe3a36f231f676f78bb30a519d2b21e6c530c0eee8ebb4a5d0")
 *      .setIsPaymail(false)
 *      .putProperty("lastLogin", 12345.66)
 *      .build())
 * ```
 *
 */
class AccountBuilder {
    /**
     * Nullable so that build() can tell an unset field from a set one; all three are required.
     */
    private var hashedAccountId: String? = null
    private var brand: AccountBrand? = null
    private var isPaymail: Boolean? = null
    /**
     * Optional; an empty map is accepted by build().
     */
    private var properties: MutableMap<String, Any> = mutableMapOf()

    /**
     * @param hashedAccountId the hashedAccountId i.e. "b3a8e0e1f9ab1bfe3a36f231f676f78bb30a519d2b21e6c530c0eee8ebb4a5d0"
     */
    fun setHashedAccountId(hashedAccountId: String): AccountBuilder {
        this.hashedAccountId = hashedAccountId
        return this
    }

    /**
     * @param brand belonging to the account, see [AccountBrand]
     */
    fun setBrand(brand: AccountBrand): AccountBuilder {
        this.brand = brand
        return this
    }

    /**
     * @param isPaymail wether he has a paymail address or not.
     */
    fun setIsPaymail(isPaymail: Boolean): AccountBuilder {
        this.isPaymail = isPaymail
        return this
    }

    /**
     * Adds a custom property to the Account.
     *
     * @param key name of the property, you may want to use constants.
     * @param value value of the property
     * @return this AccountBuilder
     */
    fun putProperty(key: String, value: Any): AccountBuilder {
        // Putting an existing key again replaces its earlier value.
        this.properties[key] = value
        return this
    }

    /**
     * Builds a new [Account] object. If a property is not set an IllegalArgumentException will be thrown.
     *
     * @return new [Account] based on the passed properties
     * @throws IllegalArgumentException
     */
    @Throws(IllegalArgumentException::class)
    fun build(): Account {
        // Checks run in argument order. When several fields are missing, the error names
        // hashedAccountId first, then brand, then isPaymail.
        return Account(
            hashedAccountId = hashedAccountId ?: throw IllegalArgumentException("HashedAccountId needs to be set"),
            brand = brand ?: throw IllegalArgumentException("AccountBrand needs to be set"),
            isPaymail = isPaymail ?: throw IllegalArgumentException("isPaymail needs to be set"),
            properties = properties
        )
    }
}
