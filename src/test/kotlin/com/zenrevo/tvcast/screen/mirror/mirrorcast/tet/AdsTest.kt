/*
 * Tests the ad layer: the widget taking its placement style from remote config, the rules that
 * switch an ad on or off by key, country and purchase, the native layouts' view trees, the loading
 * dialog, empty ad slots and interstitial callbacks. Remote config, purchases and the interstitial
 * counter are process-wide, so the after-hook clears them.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

import ads.*
import adtype.AdType
import android.app.*
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.*
import android.widget.ImageView
import billing.BillingClient
import com.quarilin.adsmain.widgets.AdsUiWidget
import com.quarilin.nativeads.ui.*
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.*
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import remoteconfig.RemoteConfigStore
import widgetdata.AdWidgetData
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @After
    fun reset() {
        // Clears every key the tests write, so values never leak into the next test.
        listOf("P_Placement", "P", "A_Countries").forEach { rc(it, null) }
        BillingClient.owned.clear()
        AdsShow.count = 0
    }

    private fun rc(key: String, value: Any?) = RemoteConfigStore.set(key, value)
    /**
     * Builds through create, start and resume, then drains the main looper so work posted during
     * setup has run.
     */
    private fun <T : Activity> start(c: Class<T>) = Robolectric.buildActivity(c).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    private fun bg(d: Dialog) = (d.window!!.decorView.background as ColorDrawable).color
    /**
     * The placement JSON is stored before setAdsWidgetData runs, which is when the widget reads
     * it.
     */
    private fun load(json: String?, data: AdWidgetData? = null) = AdsUiWidget(RuntimeEnvironment.getApplication(), null).apply {
        rc("P_Placement", json)
        setAdsWidgetData("P", "A", true, data, false)
    }

    @Test
    fun widgetTakesRemoteData() {
        val w = load("""{"enabled":1,"refreshTime":3,"adCtaHeight":12,"adIconWidth":4,"adLayout":"native_large","adCtaTextColor":"#222"}""")
        // Remote keys are renamed on the way in, such as refreshTime to refreshRate, and fields
        // missing from the JSON stay null.
        assertEquals(AdWidgetData(1, 3, 12f, iconWidth = 4f, layout = "native_large", ctaTextColor = "#222"), w.nativeWidget.widgetData)
        assertTrue(w.nativeWidget.isFromRemote && w.adsEnabled && w.nativeWidget.placementKey == "P" && w.bannerWidget.placementKey == "P")
    }

    @Test
    fun widgetAndAdRules() {
        val d = AdWidgetData(layout = "native_large")
        // Disabled, empty and unparsable JSON each fall back to the passed default, checked by
        // identity.
        for (json in listOf("""{"enabled":0}""", "{}", "{enabled")) {
            val w = load(json, d)
            assertTrue(json, w.nativeWidget.widgetData === d && !w.nativeWidget.isFromRemote)
        }
        assertEquals("Please Pass Placement Key", runCatching { load(null).setAdsWidgetData("", "A", true, d, false) }.exceptionOrNull()?.message)
        fun on(adKey: String = "A", country: Boolean = true) = AdsManager.isAdEnabled("P", adKey, AdType.NATIVE, country)
        Locale.setDefault(Locale.US)
        // With no country list the ad is on for key A but off for an empty key.
        assertTrue(on() && !on(""))
        // Countries are matched trimmed and ignoring case, so US matches ' us'.
        rc("A_Countries", "GB, us")
        assertTrue(on())
        rc("A_Countries", "FR,GB")
        assertTrue(!on() && on(country = false))
        // A false placement switch wins even without the country check, and the widget reports ads
        // disabled.
        rc("P", false)
        assertFalse(on(country = false) || load(null).adsEnabled)
        rc("P", null)
        BillingClient.owned += "yearly"
        assertFalse(on(country = false))
        AdsManager.remoteConfigListener = null
        assertTrue(runCatching { load(null) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun nativeLayoutsWrapTheirViews() {
        for (layout in listOf("native_split_bottom_cta", "native_large", "native_small_right_cta")) {
            val root = load(null, AdWidgetData(layout = layout)).nativeWidget.getChildAt(0) as AdmobNativeView
            // Each layout keeps one native ad view under the root, and that view's single child
            // wraps its height.
            assertTrue(root.childCount == 1 && root.getChildAt(0) === root.nativeAdView && root.nativeAdView!!.childCount == 1 &&
                root.nativeAdView!!.getChildAt(0).layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
            val media = root.findViewById<AdmobNativeMediaView>(R.id.adMedia)
            // A view added to the media container leaves its own media view as the only child.
            media.addView(View(root.context))
            assertTrue(media.childCount == 1 && media.getChildAt(0) === media.mediaView)
        }
    }

    @Test
    fun loadingDialogShowsAndHides() {
        val c = AdsManager.loadingDialogController!!
        val a = start(Activity::class.java)
        fun call(show: Boolean, overlay: Boolean) = c.invoke(a, "P", "A", AdType.INTERSTITIAL, show, overlay).let { c.dialogRef.element.dialog }
        val d = call(true, true)!!
        // Overlay mode gives a dialog that cannot be cancelled, on the ad dialog background
        // colour.
        assertTrue(d.isShowing && !shadowOf(d).isCancelable && bg(d) == a.getColor(R.color.ad_dialog_bg))
        assertTrue(call(false, true) == null && !d.isShowing)
        val d2 = call(true, false)!!
        // Without the overlay the dialog can be cancelled and has background colour 0.
        assertTrue(shadowOf(d2).isCancelable && bg(d2) == 0)
        a.finish()
        // Once the activity is finishing, hiding leaves the old dialog up and showing creates
        // none.
        call(false, false)
        assertTrue(d2.isShowing && call(true, true) == null)
    }

    @Test
    fun adSlotsHideWithoutAnAd() {
        for ((screen, key) in listOf(
            TutorialsActivity::class.java to "OnBoardingPageNative", ZenreVoActivity::class.java to "ZenreVoPageNative",
            ScreenCastingActivity::class.java to "ScreenCastingBanner", BrowserMirroringActivity::class.java to "BrowserMirroringNative",
            ExitActivity::class.java to "ExitPageNative"
        )) {
            val w = start(screen).findViewById<AdsUiWidget>(R.id.adsWidget)
            // No ad loads in tests, so each slot stays gone; its banner key is the placement key
            // plus Enable.
            assertEquals(listOf(key + "Enable", View.GONE), listOf(w.bannerWidget.placementKey, w.visibility))
        }
    }

    @Test
    fun interstitialsRunTheAction() {
        val exit = start(ExitActivity::class.java)
        val runs = mutableListOf<Any>()
        val show = { AdsShow().showInterstitialAfterBackPressed(exit, 2, { runs += AdsShow.count }, { runs += -1 }) }
        // The first call shows no dialog; the second creates one that is already closed when
        // checked. Both run the action, recording the counter as 1 then 2.
        show()
        assertNull(ShadowDialog.getLatestDialog())
        show()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val cb = { shown: Boolean -> runs += shown }
        BaseInterAdmob.load(exit, cb)
        utils.AdManager.instance.run { loadAd(exit, cb); showAd(exit, cb) }
        // Both loaders report false to their callbacks, and the -1 callback never ran.
        assertEquals(listOf(1, 2, false, false, false), runs)
        val cast = start(ScreenCastingActivity::class.java)
        cast.findViewById<View>(R.id.castingButton).performClick()
        assertEquals(R.drawable.ic_casting_pause_button, shadowOf(cast.findViewById<ImageView>(R.id.playPauseButton).drawable).createdFromResId)
    }
}
