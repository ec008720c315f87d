/*
 * Collects app, device and account details through chained setters, then build validates them and
 * assembles App, Device, Client and finally CocosContext. Each setter overwrites its previous
 * value, while addAccount appends, and App's account count comes from that list. setVersionName
 * also derives a numeric version through computeVersionNameInt, so both forms stay in step. build
 * throws IllegalArgumentException at the first missing or invalid required field, checking app
 * fields before device fields.
 */
package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AppBrand

/**
 * Helper class to validate and build a [CocosContext].
 *
 * Example:
 *
 * ```kotlin
 * val cocosContext = CocosContextBuilder()
 *     .setAppName("CoolApp")
 *     .setVersionName("1.2.3.15")
 *     .setVersionCode(1235)
 *     .setAppBrand(AppBrand.STRATO)
 *     .setLanguage("de-DE")
 *     .setElapsedTimeSinceInstall(7462)
 *     .setElapsedTimeSinceUpdate(234)
 *     .setCountry("DE")
 *     .setDebug(false)
 *     .setModel("Android SDK built for x86")
 *     .setManufacturer("Google")
 *     .setOsVersion(24)
 *     .setDeviceType("Phone")
 *     .addAccount(getSampleAccount())
 *     .build()
 * ```
 *
 */
class CocosContextBuilder {
    private var appName: String? = null
    private var versionName: String? = null
    /**
     * Derived only inside setVersionName; it stays null until that is called and becomes -1 when
     * the name cannot be parsed.
     */
    private var versionNameInt: Int? = null
    private var versionCode: Int? = null
    private var appBrand: AppBrand? = null
    private var language: String? = null
    /**
     * country, elapsedTimeSinceInstall and elapsedTimeSinceUpdate are optional and reach App as
     * null when never set.
     */
    private var country: String? = null
    /**
     * Defaults to false, so build never rejects an unset debug flag.
     */
    private var isDebug: Boolean = false
    private var elapsedTimeSinceInstall: Long? = null
    private var elapsedTimeSinceUpdate: Long? = null

    private var deviceType: String? = null
    private var model: String? = null
    private var osVersion: Int? = null
    private var manufacturer: String? = null

    /**
     * Duplicates are kept; its size becomes numberOfAccounts and the list itself becomes
     * Client.accounts.
     */
    private val accountList = mutableListOf<Account>()

    /**
     * These three maps start empty and are handed to App, Device and CocosContext respectively in
     * build.
     */
    private var customAppProps = mutableMapOf<String, Any>()
    private var generalProperties = mutableMapOf<String, Any>()
    private var deviceProperties = mutableMapOf<String, Any>()

    fun setAppName(appName: String): CocosContextBuilder {
        this.appName = appName
        return this
    }

    fun setVersionName(versionName: String): CocosContextBuilder {
        this.versionName = versionName
        // Recomputed on every call so the numeric form always matches the latest name.
        this.versionNameInt = computeVersionNameInt(versionName)
        return this
    }

    fun setAppBrand(appBrand: AppBrand): CocosContextBuilder {
        this.appBrand = appBrand
        return this
    }

    fun setVersionCode(versionCode: Int): CocosContextBuilder {
        this.versionCode = versionCode
        return this
    }

    fun setLanguage(language: String): CocosContextBuilder {
        this.language = language
        return this
    }

    fun setCountry(country: String): CocosContextBuilder {
        this.country = country
        return this
    }

    fun setDebug(isDebug: Boolean): CocosContextBuilder {
        this.isDebug = isDebug
        return this
    }

    fun setElapsedTimeSinceInstall(elapsedTimeSinceInstall: Long): CocosContextBuilder {
        this.elapsedTimeSinceInstall = elapsedTimeSinceInstall
        return this
    }

    fun setElapsedTimeSinceUpdate(elapsedTimeSinceUpdate: Long): CocosContextBuilder {
        this.elapsedTimeSinceUpdate = elapsedTimeSinceUpdate
        return this
    }

    fun setDeviceType(deviceType: String): CocosContextBuilder {
        this.deviceType = deviceType
        return this
    }

    fun setOsVersion(osVersion: Int): CocosContextBuilder {
        this.osVersion = osVersion
        return this
    }

    fun setManufacturer(manufacturer: String): CocosContextBuilder {
        this.manufacturer = manufacturer
        return this
    }

    fun setModel(model: String): CocosContextBuilder {
        this.model = model
        return this
    }

    fun addAccount(account: Account): CocosContextBuilder {
        this.accountList.add(account)
        return this
    }

    /**
     * Checks run in argument order, so when several fields are missing only the first failing
     * message is thrown.
     */
    fun build(): CocosContext {
        // A versionNameInt of -1 passes here; only a build without any setVersionName call fails
        // this check.
        val app = App(
            appName = requireNotNullNotBlank(this.appName) { "AppName must be set" },
            appVersionName = requireNotNullNotBlank(this.versionName) { "VersionName must be set" },
            appVersionNameInt = this.versionNameInt ?: throw IllegalArgumentException("VersionNameInt must be set"),
            appVersionCode = requireLargerThanZero(this.versionCode) { "VersionCode must be set and larger than 0" },
            language = requireNotNullNotBlank(this.language) { "Language must be set" },
            country = this.country,
            appBrand = this.appBrand ?: throw IllegalArgumentException("AppBrand must be set"),
            isDebug = this.isDebug,
            elapsedTimeSinceInstall = this.elapsedTimeSinceInstall,
            elapsedTimeSinceUpdate = this.elapsedTimeSinceUpdate,
            numberOfAccounts = this.accountList.size,
            properties = this.customAppProps

        )
        // Device is built only after every App check has passed; osVersion must be positive, so 0
        // is rejected like null.
        val device = Device(
            deviceType = requireNotNullNotBlank(this.deviceType) { "DeviceType must be set" },
            osVersion = requireLargerThanZero(this.osVersion) { "osVersion must be set and larger than 0" },
            manufacturer = requireNotNullNotBlank(this.manufacturer) { "Manufacturer must be set" },
            model = requireNotNullNotBlank(this.model) { "Model must be set" },
            properties = this.deviceProperties
        )
        val client = Client(
            device = device,
            app = app,
            accounts = this.accountList
        )
        return CocosContext(
            client = client,
            properties = this.generalProperties
        )
    }

    /**
     * Rejects null, empty and whitespace-only strings such as "  "; the message lambda is
     * evaluated only on failure.
     */
    private fun requireNotNullNotBlank(str: String?, lazyMessage: () -> String): String {
        return if (str == null || str.isBlank()) {
            throw IllegalArgumentException(lazyMessage())
        } else str
    }

    private fun requireLargerThanZero(integer: Int?, lazyMessage: () -> String): Int {
        // Zero and negatives fail, e.g. a versionCode of 0 throws with the "larger than 0"
        // message.
        return if (integer == null || 0 >= integer) {
            throw IllegalArgumentException(lazyMessage())
        } else integer
    }

    /**
     * Encodes "major[.minor[.patch]]" (suffix after "-" ignored) as
     * major * 100000 + minor * 1000 + patch * 10, or -1 if it cannot be parsed.
     */
    private fun computeVersionNameInt(versionName: String) = try {
        // Everything from the first "-" on is dropped, so "2.10-beta" is parsed as "2.10".
        versionName.substringBefore("-")
            .split(".")
            .let {
                when (it.size) {
                    // Int arithmetic wraps without error: 21474 * 100000 still fits, but a major
                    // of 21475 or more gives a wrapped, possibly negative result.
                    1 -> it[0].toInt() * 100000
                    // For "2.10": 200000 + 10000 = 210000; a part like "x" makes toInt throw, and
                    // the catch turns that into -1.
                    2 -> it[0].toInt() * 100000 + it[1].toInt() * 1000
                    // For "1.2.3": 1 * 100000 + 2 * 1000 + 3 * 10 = 102030.
                    3 -> it[0].toInt() * 100000 + it[1].toInt() * 1000 + it[2].toInt() * 10
                    else -> -1
                }
            }
    } catch (e: Exception) {
        -1
    }
}
