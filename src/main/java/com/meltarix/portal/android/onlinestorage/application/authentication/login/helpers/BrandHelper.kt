/*
 * Works out a numeric brand type for a set of login credentials. For most addresses the type comes
 * from the email domain alone. Addresses ending in @gmx.com, @gmx.us or @gmx.tm start from that
 * domain guess, but a real login attempt confirms it, and the gmx.net type is used when the
 * account is not found. findCachedBrandType stores each result per email address in a shared map,
 * so later calls for that address skip any further login. findBrandName turns an uncached result
 * into a name through Brand.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login.helpers

import com.meltarix.portal.android.lib.brand.Brand
import com.meltarix.portal.android.lib.oauth2.exceptions.AccountNotFoundPasswordWrongException
import com.meltarix.portal.android.onlinestorage.application.authentication.login.OAuth2LoginController
import com.meltarix.portal.android.onlinestorage.application.authentication.login.SmartCredentials

/**
 * Helper class to find the Service for the given Login or to find the Service name
 */
object BrandHelper {

    // Brand type values as passed to the login controller and Brand.getBrandName
    private const val BRAND_WEB_DE = 1
    private const val BRAND_GMX_NET = 5
    private const val BRAND_GMX_COM = 6

    /**
     * Any domain other than web.de that is not listed here falls through to the gmx.net type.
     */
    private val gmxComDomains: List<String> = listOf(
        "caramail.com", "caramail.fr",
        "gmx.ca", "gmx.cn", "gmx.co.in", "gmx.co.uk", "gmx.com.br", "gmx.com.my",
        "gmx.com.tr", "gmx.es", "gmx.fr", "gmx.hk", "gmx.ie", "gmx.it", "gmx.li",
        "gmx.ph", "gmx.pt", "gmx.ru", "gmx.se", "gmx.sg", "gmx.tw", "gmx.us",
        "gmx.com", "gmx.tm"
    )

    /**
     * Keyed by the untrimmed email string. Entries are only ever added here, so whatever type is
     * found first for an address is kept, including the one returned after a failed login.
     */
    private val brandCache = LinkedHashMap<String, Int>()

    @JvmStatic
    fun findCachedBrandType(oAuth2LoginController: OAuth2LoginController, smartCredentials: SmartCredentials): Int {
        val emailAddress = smartCredentials.getEmailAddress()
        if (!brandCache.containsKey(emailAddress)) {
            brandCache[emailAddress] = findBrandType(oAuth2LoginController, smartCredentials)
        }
        // getValue cannot miss here, because a missing key was inserted just above.
        return brandCache.getValue(emailAddress)
    }

    @JvmStatic
    fun findBrandType(oAuth2LoginController: OAuth2LoginController, smartCredentials: SmartCredentials): Int {
        val emailAddress = smartCredentials.getEmailAddress()
        return if (isPossibleGmxComAlias(emailAddress)) {
            gmxLoginDoubleCheck(oAuth2LoginController, smartCredentials)
        } else {
            guessBrandType(smartCredentials.getEmailAddress())
        }
    }

    @JvmStatic
    fun findBrandName(oAuth2LoginController: OAuth2LoginController, smartCredentials: SmartCredentials): String {
        return Brand.getBrandName(findBrandType(oAuth2LoginController, smartCredentials))
    }

    private fun guessBrandType(email: String): Int {
        val domain = EmailSplitter().split(email)[1]
        return when (domain) {
            "web.de" -> BRAND_WEB_DE
            in gmxComDomains -> BRAND_GMX_COM
            else -> BRAND_GMX_NET
        }
    }

    /**
     * Try login with first at gmx.com and if not successful try again with gmx.net
     */
    private fun gmxLoginDoubleCheck(
        oAuth2LoginController: OAuth2LoginController,
        smartCredentials: SmartCredentials,
        brandType: Int = guessBrandType(smartCredentials.getEmailAddress())
    ): Int {
        // All three alias domains are in gmxComDomains, so the first attempt uses type 6, and a
        // successful login returns the type that was tried.
        return try {
            oAuth2LoginController.doLogin(smartCredentials, brandType)
            brandType
        } catch (exception: Exception) {
            // Only an AccountNotFoundPasswordWrongException on the gmx.com attempt triggers a
            // single retry with gmx.net. Any other failure returns the tried type anyway, so the
            // result is always a brand type. The retry lands in the else branch, so recursion
            // stops there.
            when (brandType) {
                BRAND_GMX_COM ->
                    if (exception is AccountNotFoundPasswordWrongException) {
                        gmxLoginDoubleCheck(oAuth2LoginController, smartCredentials, BRAND_GMX_NET)
                    } else {
                        brandType
                    }
                else -> brandType
            }
        }
    }

    /**
     * The suffix match is case-sensitive.
     */
    private fun isPossibleGmxComAlias(email: String): Boolean =
        email.endsWith("@gmx.com") || email.endsWith("@gmx.us") || email.endsWith("@gmx.tm")
}
