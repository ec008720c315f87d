/*
 * Tests three in-app purchase rules under Robolectric: PeriodHelper's reading of ISO 8601 periods,
 * ConfigValidator's matching of Cocos products to Play Store SKUs, and ProductsRepo's ordering of
 * an entry point's products from an in-memory Room database. The sku and product helpers build
 * minimal inputs for these tests.
 */
package com.meltarix.portal.android.inapppurchase

import androidx.room.Room
import com.android.billingclient.api.SkuDetails
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreData
import com.meltarix.portal.android.inapppurchase.cocos.ConfigValidator
import com.meltarix.portal.android.inapppurchase.cocos.FreeProductsProvider
import com.meltarix.portal.android.inapppurchase.cocos.NoAvailableSKUException
import com.meltarix.portal.android.inapppurchase.cocos.entities.CocosProduct
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail
import com.meltarix.portal.android.inapppurchase.data.CrownType
import com.meltarix.portal.android.inapppurchase.data.PricingPeriod
import com.meltarix.portal.android.inapppurchase.persistence.ProductsDatabase
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointProductXRefEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IapRulesTest {

    @Test
    fun periodHelperMapsPeriodsAndCountsDays() {
        // According to the expectations, a year part decides the period even when months follow,
        // and P2M maps to MONTH.
        assertEquals(
            listOf(PricingPeriod.YEAR, PricingPeriod.MONTH_3, PricingPeriod.MONTH_6, PricingPeriod.MONTH, PricingPeriod.WEEK),
            listOf("P1Y6M", "P3M", "P6M", "P2M", "P1W").map { PeriodHelper.toPricingPeriod(it) }
        )
        // A period of days only, an empty string and a string without the P prefix are all
        // rejected.
        listOf("P7D", "", "1Y").forEach { assertThrows(IllegalArgumentException::class.java) { PeriodHelper.toPricingPeriod(it) } }
        // The expected counts use 30 days per month and 7 per week: P1M1W = 30 + 7 = 37, P1Y =
        // 365, P3D = 3, and an empty string gives 0.
        assertEquals(listOf(37, 365, 3, 0), listOf("P1M1W", "P1Y", "P3D", "").map { PeriodHelper.toDays(it) })
    }

    /**
     * A SkuDetails built from its JSON form, with a one-month subscription period and a price of
     * €1 unless another is given.
     */
    private fun sku(id: String, price: String = "€1") =
        SkuDetails("""{"productId":"$id","type":"subs","title":"T","description":"D","price":"$price","subscriptionPeriod":"P1M"}""")

    private fun product(id: String, vararg skus: String) = CocosProduct(id, skus.toList(), "", emptyList(), null)

    @Test
    fun configValidatorOffersTheFirstUnboughtSkuAndRejectsBadConfigurations() {
        val free = PlayStoreDetail("free", "Free", "", "", "", "")
        val validator = ConfigValidator(FreeProductsProvider(mapOf("basic" to free)))
        val store = listOf(sku("a"), sku("b"), sku("c", "€2"))

        // Only a is bought. p keeps a and b but loses gone, which the store lacks. basic has no
        // SKUs but appears in the free products map. old holds only gone and is dropped.
        val valid = validator.filterOutAndValidateProducts(
            listOf(product("p", "a", "b", "gone"), product("basic"), product("old", "gone")), PlayStoreData(store, listOf("a"))
        )
        assertEquals(listOf("p", "basic"), valid.keys.toList())
        assertEquals(listOf("a", "b"), valid.getValue("p").cocos.skus)
        // p's Play Store detail is b, store[1], the first of its SKUs that is not bought.
        assertEquals(store[1].originalJson, valid.getValue("p").playStore.originalJson)
        assertEquals(free, valid.getValue("basic").playStore)

        assertThrows(IllegalStateException::class.java) {
            // c differs from a only in its price of €2, so a product whose SKUs carry different
            // prices is rejected.
            validator.filterOutAndValidateProducts(listOf(product("p", "a", "c")), PlayStoreData(store, emptyList()))
        }
        assertThrows(NoAvailableSKUException::class.java) {
            // With both SKUs bought, nothing is left to offer.
            validator.filterOutAndValidateProducts(listOf(product("p", "a", "b")), PlayStoreData(store, listOf("b", "a")))
        }
        assertThrows(IllegalStateException::class.java) {
            // A product with no SKUs and no free entry is rejected.
            validator.filterOutAndValidateProducts(listOf(product("extra")), PlayStoreData(store, emptyList()))
        }
    }

    @Test
    fun productsRepoSortsByTheEntryPointOrderAndMarksTheSelection() = runBlocking {
        // allowMainThreadQueries stops Room from rejecting queries on the Robolectric main thread,
        // where this test runs.
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ProductsDatabase::class.java)
            .allowMainThreadQueries().build()
        fun entity(id: String, period: String) =
            ProductEntity(id, "", listOf(id), "€1", id, "", period, "P3D", false, CrownType.NONE, sku(id).originalJson)
        database.productsDao().insert(listOf(entity("a", "P1M"), entity("b", "P1Y"), entity("c", "P1W"), entity("x", "P3M"), entity("basic", "")))
        // The entry point names a and b in its second and third fields and lists the order c,
        // basic, a, b. x is linked to it but missing from that order.
        database.entryPointDao().insert(listOf(EntryPointEntity("ep", "a", "b", listOf("c", "basic", "a", "b"), "camp", "var")))
        database.entryPointProductXRefDao().insert(listOf("a", "b", "c", "x", "basic").map { EntryPointProductXRefEntity("ep", it) })
        val repo = ProductsRepo(database, mapOf("basic" to PlayStoreDetail("", "", "", "", "", "")), Dispatchers.IO)

        val products = repo.getProductsForEntryPoint("ep", "c")
        // x, which is not in the order, comes first with sortOrder -1, and the listed products
        // follow at 0 to 3 in the order given.
        assertEquals(listOf("x", "c", "basic", "a", "b"), products.map { it.sku })
        assertEquals(listOf(-1, 0, 1, 2, 3), products.map { it.sortOrder })
        // c, passed as the second argument, is the only active product. a is preselected and b is
        // the best seller, matching the entry point's second and third fields.
        assertEquals(listOf("c"), products.filter { it.isActive }.map { it.sku })
        assertEquals(listOf("a"), products.filter { it.preselected }.map { it.sku })
        assertEquals(listOf("b"), products.filter { it.isBestSeller }.map { it.sku })
        // P3M gives MONTH_3 and P1W gives WEEK, while basic, with an empty period, yields null.
        assertEquals(listOf(PricingPeriod.MONTH_3, PricingPeriod.WEEK, null, PricingPeriod.MONTH, PricingPeriod.YEAR), products.map { it.pricing?.period })
        assertEquals(3, products[0].pricing!!.freeTrialDays)
        // An unknown entry point yields an empty list rather than an error.
        assertEquals(emptyList<Any>(), repo.getProductsForEntryPoint("unknown", null))
        // The variant passed in, v2, replaces the stored var, while the campaign camp comes from
        // the entry point.
        assertEquals(listOf("camp", "v2"), repo.getTrackingInfoForEntryPoint("ep", "", "v2")!!.let { listOf(it.campaign, it.variant) })
        database.close()
    }
}
