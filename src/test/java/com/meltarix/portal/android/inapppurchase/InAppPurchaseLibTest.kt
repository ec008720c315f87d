/*
 * Tests what the configuration download stores and how entry point availability is decided.
 * Downloads fill four tables: entry points, entry point-to-product links, products and highlights.
 * isEntryPointAvailable answers from that stored data together with BillingClient purchase state.
 * rows reads raw SQL through a freshly provided database, which it closes afterwards, and joins
 * each row's columns with '|', so expected rows are written as pipe-separated strings. tables
 * concatenates all four tables in a fixed order for before-and-after comparisons. One test changes
 * the default locale, which tearDown restores.
 */
package com.meltarix.portal.android.inapppurchase

import androidx.work.WorkInfo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.di.InAppPurchaseModule
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.TrackingInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.CocosServer
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class InAppPurchaseLibTest {
    private val server = CocosServer(0)
    private val iap = IapTestSupport(server)
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        server.close()
        BillingClient.reset()
        Locale.setDefault(locale)
    }

    private fun rows(sql: String): List<String> {
        val database = InAppPurchaseModule.provideIAPDatabase(iap.context)
        try {
            database.openHelper.readableDatabase.query(sql).use { c ->
                return List(c.count) { c.moveToNext(); (0 until c.columnCount).joinToString("|") { c.getString(it) } }
            }
        } finally {
            database.close()
        }
    }

    /**
     * The order is fixed: entry points, links, highlights, products. In the second download this
     * puts the entry point and its link first and the highlight third.
     */
    private fun tables() = listOf("EntryPoint", "EntryPointProductXRefEntity", "ProductHighlights", "Product")
        .flatMap { rows("SELECT * FROM $it") }

    @Test
    fun downloadStoresTheValidatedConfigurationAndKeepsItWhenADownloadFails() {
        // The German locale picks German highlight texts where a product has them.
        Locale.setDefault(Locale.GERMAN)
        assertEquals(WorkInfo.State.SUCCEEDED, iap.initAndDownload("iap.bundle").state)

        // "settings" names a product none of whose SKUs the store has; both are dropped.
        assertEquals(
            listOf("""storage_full|premium_yearly_product|premium_yearly_product|["premium_monthly_product","premium_yearly_product","pro_product"]|storagefull|A"""),
            rows("SELECT * FROM EntryPoint")
        )
        assertEquals(
            listOf("storage_full|premium_monthly_product", "storage_full|premium_yearly_product", "storage_full|pro_product"),
            rows("SELECT * FROM EntryPointProductXRefEntity ORDER BY productId")
        )
        // The monthly product lists two SKUs. The stored SKU JSON is parsed back with SkuDetails
        // and reduced to its sku, so the comparison does not depend on how the JSON is formatted.
        assertEquals(
            listOf(
                """premium_monthly_product|["premium_monthly","premium_monthly_promo"]|Premium Monthly|€2.99|P1M|P1W|premium_monthly""",
                """premium_yearly_product|["premium_yearly"]|Premium Yearly|€29.99|P1Y||premium_yearly""",
                """pro_product|["pro_halfyear"]|Pro Half-yearly|€24.99|P6M|P14D|pro_halfyear"""
            ),
            rows("SELECT productId, skus, title, price, subscriptionPeriod, freeTrialPeriod, originalSkuJson FROM Product ORDER BY productId")
                .map { it.substringBeforeLast('|') + "|" + SkuDetails(it.substringAfterLast('|')).sku }
        )
        // German where the product has it, else English; the pro product has neither.
        assertEquals(
            listOf(
                "premium_monthly_product|100 GB Speicher|0", "premium_monthly_product|Kein Telefonsupport|1",
                "premium_yearly_product|100 GB of storage|0", "premium_yearly_product|Two months free|0"
            ),
            rows("SELECT productId, text, type FROM ProductHighlights ORDER BY productId, id")
        )

        // A second download replaces everything: only the settings entry point survives, with one
        // product.
        iap.initAndDownload("iap.second")
        val second = tables()
        assertEquals(
            listOf(
                """settings|premium_yearly_product|premium_yearly_product|["premium_yearly_product"]|winter|C""",
                "settings|premium_yearly_product"
            ),
            second.take(2)
        )
        assertTrue(second[2], second[2].endsWith("|premium_yearly_product|Winter offer|0"))
        // Four rows: one entry point, one link, one highlight and one product.
        assertEquals(4, second.size)

        // A download of an unknown bundle and a download while billing is unreachable both leave
        // the tables unchanged.
        iap.initAndDownload("unknown.bundle")
        assertEquals(second, tables())
        BillingClient.setReachable(false)
        iap.initAndDownload("iap.bundle")
        assertEquals(second, tables())
    }

    @Test
    fun anEntryPointStoredAgainReplacesTheOldRow() = runBlocking(Dispatchers.IO) {
        val database = InAppPurchaseModule.provideIAPDatabase(iap.context)
        try {
            val dao = database.entryPointDao()
            dao.insert(listOf(EntryPointEntity("storage_full", "a", "a", listOf("a"), "autumn", "A")))
            dao.insert(listOf(EntryPointEntity("storage_full", "b", "b", listOf("b"), "winter", "B")))
            // Inserting an entry point with an existing id replaces the row, so the lookup returns
            // the newer campaign and variant.
            assertEquals(TrackingInfo("winter", "B"), dao.getTrackingInfoForEntryPoint("storage_full"))
        } finally {
            database.close()
        }
    }

    @Test
    fun entryPointIsAvailableWhileItsProductsHaveAnUnboughtSku() = runBlocking {
        iap.initAndDownload("iap.bundle")

        assertTrue(InAppPurchaseApi.isEntryPointAvailable("storage_full"))
        assertFalse(InAppPurchaseApi.isEntryPointAvailable("settings"))
        // Buying premium_monthly alone leaves storage_full available.
        BillingClient.markBought("premium_monthly")
        assertTrue(InAppPurchaseApi.isEntryPointAvailable("storage_full"))
        // Once premium_monthly_promo is also bought, storage_full is unavailable, even though the
        // yearly and pro SKUs are still unbought.
        BillingClient.markBought("premium_monthly_promo")
        assertFalse(InAppPurchaseApi.isEntryPointAvailable("storage_full"))
        BillingClient.reset()
        // With the store unreachable, the entry point counts as unavailable.
        BillingClient.setReachable(false)
        assertFalse(InAppPurchaseApi.isEntryPointAvailable("storage_full"))
    }
}
