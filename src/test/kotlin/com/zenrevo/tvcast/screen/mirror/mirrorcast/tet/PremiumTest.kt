/*
 * Checks the premium and purchase screens against the in-memory BillingClient, which sells nothing
 * until a test adds products with sell and sets sells to true. Activities are started from intents
 * with the main looper drained; prices and product names load asynchronously, so tests poll with
 * until before reading them. reset clears the client both before and after each test.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.*
import billing.*
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R.drawable.*
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R.id.*
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.*
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import utils.ProductPurchaseHelper.Companion.isSubscribed

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    @Before @After
    fun reset() {
        BillingClient.owned.clear()
        BillingClient.sells = false
        BillingClient.catalogue.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The PremiumFrom extra is added only when an origin is given.
     */
    private fun start(c: Class<*>, from: String? = null) = start(Intent(RuntimeEnvironment.getApplication(), c).apply { from?.let { putExtra("PremiumFrom", it) } })
    /**
     * Builds whichever activity the intent's explicit component names, so an intent caught from
     * another screen can be started as it is.
     */
    private fun start(i: Intent) = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get().also { idle() }
    /**
     * Up to 251 checks, draining the looper and sleeping 20 ms after each miss, about five seconds
     * before the assert fails.
     */
    private fun until(cond: () -> Boolean) = assertTrue((0..250).any { cond() || idle().let { Thread.sleep(20); false } })
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads the resource id of an ImageView's drawable, or else of the view's background, to tell
     * selected marks from unselected ones.
     */
    private fun Activity.res(id: Int) = findViewById<View>(id).let { shadowOf((it as? ImageView)?.drawable ?: it.background).createdFromResId }
    /**
     * Each product's name equals its id, its price is "$" plus the id's length and its full price
     * is "$99": monthly gives "$7", yearly "$6", lifetime "$8".
     */
    private fun sell(vararg ids: String) = ids.forEach { BillingClient.addProduct(Product(it, it, "$" + it.length, "$99")) }

    @Test
    fun premiumPricesPlansAndBuying() {
        sell("monthly", "yearly", "lifetime")
        val a = start(PremiumActivity::class.java)
        until { a.text(monthlyPrice) == "$7" }
        // The one-time plan shows the lifetime price, with "$99" as the struck-out full price.
        assertEquals(listOf("$6", "$8", "$99"), listOf(a.text(yearlyPrice), a.text(onetimePrice), a.text(lifetimeStrikePrice)))
        // Yearly starts selected with the green card and enabled radio; selecting another plan
        // moves these to it and turns the rest yellow.
        assertEquals(listOf(bg_green, imp_icon_enable), listOf(yearlyCard, yearlyRadio).map { a.res(it) })
        val marks = { listOf(monthlyCard, monthlyRadio, onetimeCard, onetimeRadio).map { a.res(it) } }
        a.click(monthlyCard)
        assertEquals(listOf(bg_green, imp_icon_enable, bg_yellow_radius_8, ic_background_circle_yellow), marks())
        a.click(onetimeCard)
        assertEquals(listOf(bg_yellow_radius_8, ic_background_circle_yellow, bg_green, imp_icon_enable), marks())
        // Buying while sells is false leaves nothing owned, so restore reports no purchase.
        a.click(continueButton)
        a.click(restoreButton)
        assertEquals(a.getString(R.string.no_purchase), ShadowToast.getTextOfLatestToast())
        assertFalse(isSubscribed())
        BillingClient.sells = true
        a.click(continueButton)
        // The one-time card buys the "lifetime" product.
        assertEquals(setOf("lifetime"), BillingClient.owned)
    }

    @Test
    fun purchaseFromMainUnpaidAndPaid() {
        val main = start(MainActivity::class.java)
        main.click(premiumButton)
        val a = start(shadowOf(main).nextStartedActivity)
        assertEquals("_.._", a.text(productName))
        a.click(subscribeButton)
        assertTrue(shadowOf(a).resultIntent == null && !isSubscribed())
        sell("yearly")
        BillingClient.sells = true
        val b = start(PurchaseActivity::class.java)
        until { b.text(productName) == "yearly" }
        b.click(animatedLayout)
        assertTrue(shadowOf(b).run { resultCode == Activity.RESULT_OK && resultIntent.getBooleanExtra("isForPurchase", false) } && isSubscribed())
    }

    @Test
    fun closeAndBackByOrigin() {
        for (c in listOf(PremiumActivity::class.java, PurchaseActivity::class.java)) for (from in listOf(null, "Setting", "Tutorials", "Splash")) {
            // The log is cleared for each case so that an earlier close event cannot count.
            ShadowLog.clear()
            val a = start(c, from)
            if (from == null) a.click(closeButton) else a.onBackPressed()
            val home = shadowOf(a).nextStartedActivity?.component?.className == HomeActivity::class.java.name
            val logged = ShadowLog.getLogsForTag("Analytics").any { it.msg == "event in_app_screen_close" }
            // Every case finishes; the close event is logged unless the origin is Setting, and
            // Home opens only for Tutorials or Splash.
            assertEquals("$c $from", listOf(true, from != "Setting", from in listOf("Tutorials", "Splash")), listOf(a.isFinishing, logged, home))
        }
    }

    @Test
    fun videoPlaysAndLoops() {
        for (c in listOf(PremiumActivity::class.java, PurchaseActivity::class.java)) {
            val v = start(c).findViewById<VideoView>(videoView)
            assertTrue(shadowOf(v).videoURIString.endsWith("${v.context.packageName}/${R.raw.purchase_activity_video}"))
            v.seekTo(500)
            v.pause()
            // Completion restarts the video from position 0, so it loops.
            shadowOf(v).onCompletionListener.onCompletion(null)
            assertTrue(v.isPlaying && v.currentPosition == 0)
        }
    }
}
