/*
 * Tests the in-app purchase screen under Robolectric. Before each test, the iap.bundle
 * configuration is downloaded from a local CocosServer, and the tests check what the screen shows,
 * what it tracks and which result it returns. launch builds the intent with the same result
 * contract that later parses the result code. It then polls the main looper until the pager has
 * pages or the activity finishes. The Compose pages are read through their semantics trees: page
 * finds one pager item, nodes flattens its tree, and pageTexts and clickPurchase work on that flat
 * list. iap.tracked keeps tracking events in the order they happened, and the tests compare that
 * order.
 */
package com.meltarix.portal.android.inapppurchase

import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.BillingClient
import com.meltarix.portal.android.inapppurchase.data.EntryPointIntentData
import com.meltarix.portal.android.inapppurchase.tracking.TrackAction
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivity
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResult
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract
import com.meltarix.portal.android.onlinestorage.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubs.CocosServer

@RunWith(RobolectricTestRunner::class)
class InAppPurchaseActivityTest {
    private val server = CocosServer(0)
    private val iap = IapTestSupport(server)
    private val contract = InAppPurchaseActivityResultContract()

    @Before
    fun setUp() {
        // In this configuration, storage_full offers three products and settings has none left,
        // which the last test relies on.
        iap.initAndDownload("iap.bundle")
    }

    @After
    fun tearDown() {
        server.close()
        // The tests change BillingClient state through markBought, so it is reset after each test.
        BillingClient.reset()
    }

    /**
     * Polls up to 1000 times, running pending main-looper work and then sleeping 10 ms. Work
     * running on other threads therefore gets about 10 seconds before the AssertionError.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }

    private fun launch(entryPointId: String): InAppPurchaseActivity {
        // The last three arguments are an account id, a name and an address that reach the toolbar
        // subtitle and the renewal notice checked below.
        val intent = contract.createIntent(iap.context, EntryPointIntentData(entryPointId, null, null, null, "account-7", "Mail.example", "jane@mail.example"))
        val activity = Robolectric.buildActivity(InAppPurchaseActivity::class.java, intent).setup().get()
        // isFinishing ends the wait for entry points that close at once, as settings does;
        // otherwise the wait ends once the pager has at least one page.
        idleUntil { activity.isFinishing || (activity.findViewById<ViewPager2>(R.id.viewPager).adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    /**
     * Only the result code is parsed and no data intent is passed, so every result here must be
     * told apart by its code alone.
     */
    private fun result(activity: InAppPurchaseActivity) = contract.parseResult(shadowOf(activity).resultCode, null)

    private fun ComposeView.nodes(): List<SemanticsNode> {
        // Depth-first with each parent before its children, so texts come out in tree order.
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        // The ComposeView's first child is the Compose root view, and ViewRootForTest exposes its
        // semantics owner.
        return (getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode.all()
    }

    /**
     * Nodes without a Text property add nothing to the list.
     */
    private fun SemanticsNode.texts() = config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    private fun InAppPurchaseActivity.page(position: Int): ComposeView {
        // ViewPager2 holds its pages in a RecyclerView as child 0. The !! throws if the position
        // has no bound view holder.
        val recycler = findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView as ComposeView
    }

    private fun InAppPurchaseActivity.pageTexts(position: Int) = page(position).nodes().flatMap { it.texts() }

    private fun InAppPurchaseActivity.clickPurchase(position: Int) {
        // single requires exactly one clickable node on the page. Its OnClick action is invoked
        // directly, without a touch event.
        page(position).nodes().single { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
        // A successful purchase finishes the screen; a failed one shows a snackbar. Either outcome
        // ends the wait.
        idleUntil { isFinishing || findViewById<TextView>(R.id.snackbar_text) != null }
    }

    @Test
    fun showsOnePagePerProductStartingAtThePreselectedOne() {
        val activity = launch("storage_full")

        assertEquals("Upgrade to Premium", activity.findViewById<TextView>(R.id.toolbar_title).text)
        assertEquals("for jane@mail.example", activity.findViewById<TextView>(R.id.toolbar_subtitle).text)
        // storage_full preselects the yearly product, which is at index 1 of three.
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        // The monthly product's stored trial P1W and period P1M become "Free for 7 days, then
        // €2.99 per month". dropLast(1) drops the trailing notice, which is checked only on page
        // 1.
        assertEquals(
            listOf(
                "Premium Monthly", "100 GB of storage, billed monthly", "Free for 7 days, then €2.99 per month",
                "✓ 100 GB of storage", "✓ No ads", "– No phone support", "Try 7 days for free"
            ),
            activity.pageTexts(0).dropLast(1)
        )
        // The yearly product has no trial period, so its page shows the plain price and the button
        // says "Upgrade to Premium" rather than offering a free trial.
        assertEquals(
            listOf("Best seller", "Premium Yearly", "100 GB of storage, billed yearly", "€29.99 per year", "✓ 100 GB of storage", "✓ Two months free", "Upgrade to Premium"),
            activity.pageTexts(1).dropLast(1)
        )
        assertTrue(activity.pageTexts(1).last().startsWith("The Mail.example subscription renews automatically unless"))
        // The pro product's P14D trial and P6M period give "14 days" and "per 6 months".
        assertEquals(listOf("Pro Half-yearly", "1 TB of storage, billed every 6 months", "Free for 14 days, then €24.99 per 6 months"), activity.pageTexts(2).take(3))
        val indicator = activity.findViewById<ComposeView>(R.id.viewPagerIndicator)
        // Only indicator nodes with a Selected property count, one per page; true marks the
        // current page.
        fun dots() = indicator.nodes().mapNotNull { it.config.getOrElseNullable(SemanticsProperties.Selected) { null } }
        assertEquals(listOf(false, true, false), dots())

        // Without smooth scrolling the page changes at once, and idleUntil waits for the indicator
        // to recompose.
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        idleUntil { dots() == listOf(false, false, true) }
        // Each page shown is tracked once: the preselected one on launch and page 2 after the
        // switch. selectedPage is 1-based, so index 1 becomes 2 and index 2 becomes 3, out of
        // totalPages 3.
        assertEquals(listOf(TrackAction.VIEW_LANDING_PAGE, TrackAction.VIEW_LANDING_PAGE), iap.tracked.map { it.first })
        assertEquals(
            listOf(listOf("storagefull", "A", 3, 2, "premium_yearly"), listOf("storagefull", "A", 3, 3, "pro_halfyear")),
            iap.tracked.map { (_, info) -> listOf(info.campaign, info.variant, info.totalPages, info.selectedPage, info.sku) }
        )
    }

    @Test
    fun purchaseFailsUnpaidAndClosesTheScreenOnceBought() {
        val activity = launch("storage_full")

        // Before anything is marked bought, the purchase fails: the snackbar shows the error and
        // the screen stays open.
        activity.clickPurchase(1)
        assertEquals("The purchase failed (error 6).", activity.findViewById<TextView>(R.id.snackbar_text).text)
        assertFalse(activity.isFinishing)

        // After premium_yearly is marked bought, the same click finishes the screen with
        // PURCHASE_SUCCESS.
        BillingClient.markBought("premium_yearly")
        activity.clickPurchase(1)
        assertTrue(activity.isFinishing)
        assertEquals(InAppPurchaseActivityResult.PURCHASE_SUCCESS, result(activity))
        // Each click tracks ACTION_PURCHASE followed by its outcome, and every event carries the
        // entry point's campaign and variant.
        assertEquals(
            listOf(TrackAction.VIEW_LANDING_PAGE, TrackAction.ACTION_PURCHASE, TrackAction.EVENT_PURCHASE_FAILED, TrackAction.ACTION_PURCHASE, TrackAction.EVENT_PURCHASE_SUCCESS),
            iap.tracked.map { it.first }
        )
        assertTrue(iap.tracked.all { it.second.campaign == "storagefull" && it.second.variant == "A" })
    }

    @Test
    fun backAndUpCloseWithUnknownResultAndAnEntryPointWithoutProductsWithErrorNoProducts() {
        val back = launch("storage_full")
        back.onBackPressed()
        assertEquals(InAppPurchaseActivityResult.UNKNOWN_RESULT, result(back))
        val up = launch("storage_full")
        // true means the activity consumed the Up item.
        assertTrue(up.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertTrue(up.isFinishing)
        assertEquals(InAppPurchaseActivityResult.UNKNOWN_RESULT, result(up))
        // Back and Up each record one ACTION_EXIT, both with the storagefull campaign.
        assertEquals(listOf("storagefull"), iap.tracked.filter { it.first == TrackAction.ACTION_EXIT }.map { it.second.campaign }.distinct())
        assertEquals(2, iap.tracked.count { it.first == TrackAction.ACTION_EXIT })

        // settings kept no products after the download, so the screen finishes right away with
        // ERROR_NO_PRODUCTS.
        val empty = launch("settings")
        assertTrue(empty.isFinishing)
        assertEquals(InAppPurchaseActivityResult.ERROR_NO_PRODUCTS, result(empty))
    }
}
