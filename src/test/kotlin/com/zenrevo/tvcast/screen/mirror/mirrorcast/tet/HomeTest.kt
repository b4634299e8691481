/*
 * Tests the home screen, the main screen, settings and a few small pages: which screen or system
 * intent each button opens, how a subscription changes that, the casting status text, the exit
 * dialog, back handling and the language round trip. Subscription, session and service state are
 * process-wide, so the after-hook clears them. Helpers click, drain the main looper and read the
 * next started intent.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import billing.BillingClient
import com.connectsdk.device.ConnectableDevice
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.HomeActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.MainActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.MoreAppsActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.NewLanguageActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.SettingsActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.TutorialsActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ExitActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.PrivacyPolicyActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.PurchaseActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ScreenCastingActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ZenreVoActivity
import home.HomeFragment
import home.SecondTabFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import util.ServiceState
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After
    fun reset() {
        BillingClient.owned.clear()
        CastSessionHolder.reset()
        // One test sets the running flag by hand, so it is put back.
        ServiceState.running = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : Activity> start(screen: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    /**
     * Looks the id up under an activity or under a view, then clicks and drains posted work.
     */
    private fun click(root: Any, id: Int) {
        (if (root is Activity) root.findViewById<View>(id) else (root as View).findViewById(id)).performClick()
        idle()
    }
    private fun opened(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
    private fun back(activity: androidx.activity.ComponentActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }
    /**
     * Owning the yearly product is what these screens treat as a subscription.
     */
    private fun subscribe() = BillingClient.owned.add("yearly")
    /**
     * Replaces the active network's capabilities: with on they carry the Wi-Fi transport, with off
     * they carry no transport at all.
     */
    private fun wifi(on: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @Test
    fun homeTabsOpenTheirScreensAndBackReturnsHomeThenExits() {
        val home = start(HomeActivity::class.java)
        val container = { home.supportFragmentManager.findFragmentById(R.id.fl_home_container) }
        // Each home button opens its own screen.
        for ((id, screen) in listOf(R.id.openMain to MainActivity::class, R.id.openMirroring to ZenreVoActivity::class, R.id.openBrowser to BrowserMirroringActivity::class)) {
            click(home, id)
            assertEquals(screen.java.name, opened(home)!!.component!!.className)
        }
        // The second tab swaps the fragment; settings and tutorials then open from it.
        click(home, R.id.secondTab)
        assertTrue(container() is SecondTabFragment)
        click(home, R.id.openSettings)
        assertEquals(SettingsActivity::class.java.name, opened(home)!!.component!!.className)
        click(home, R.id.openTutorials)
        assertEquals(TutorialsActivity::class.java.name, opened(home)!!.component!!.className)
        // The first back returns to the home fragment without opening anything; the second, from
        // home, opens the exit screen.
        back(home)
        assertTrue(container() is HomeFragment)
        assertNull(opened(home))
        back(home)
        assertEquals(ExitActivity::class.java.name, opened(home)!!.component!!.className)
    }

    @Test
    fun mainStatusFollowsTheCastingService() {
        val main = start(MainActivity::class.java)
        val text = { id: Int -> main.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("Connect", "Not connected", "Status"), listOf(text(R.id.connectButton), text(R.id.deviceNameText), text(R.id.statusText)))
        CastSessionHolder.connectedDevice = ConnectableDevice("tv.local", "Living room")
        ServiceState.running = true
        // Moves the main looper's clock 200 ms ahead, enough for the screen's delayed refresh to
        // show the connected state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("Disconnect", "Living room", "Connected with"), listOf(text(R.id.connectButton), text(R.id.deviceNameText), text(R.id.statusText)))
    }

    @Test
    fun mainPremiumButtonsNeedASubscription() {
        val main = start(MainActivity::class.java)
        // Without a subscription each of these six buttons opens the purchase screen with
        // whereToShowBack 1.
        for (id in listOf(R.id.settingsButton, R.id.premiumButton, R.id.languageButton, R.id.wifiButton, R.id.screenCastButton, R.id.connectButton)) {
            click(main, id)
            val intent = opened(main)!!
            assertEquals(PurchaseActivity::class.java.name, intent.component!!.className)
            assertEquals(1, intent.getIntExtra("whereToShowBack", 0))
        }
        click(main, R.id.mediaCastButton)
        assertEquals(ExitActivity::class.java.name, opened(main)!!.component!!.className)
        click(main, R.id.feedbackButton)
        // Feedback opens a send-to intent and share a chooser, both without a subscription.
        assertEquals(Intent.ACTION_SENDTO, opened(main)!!.action)
        click(main, R.id.shareButton)
        assertEquals(Intent.ACTION_CHOOSER, opened(main)!!.action)
    }

    @Test
    fun mainOpensThePaidScreensForASubscriber() {
        subscribe()
        val main = start(MainActivity::class.java)
        // A subscriber's premium button is gone, yet performClick still fires it, and it opens
        // more apps.
        assertEquals(View.GONE, main.findViewById<View>(R.id.premiumButton).visibility)
        for ((id, screen) in listOf(R.id.settingsButton to SettingsActivity::class, R.id.premiumButton to MoreAppsActivity::class, R.id.languageButton to NewLanguageActivity::class)) {
            click(main, id)
            assertEquals(screen.java.name, opened(main)!!.component!!.className)
        }
        click(main, R.id.wifiButton)
        // The wifi button asks first; confirming opens the system Wi-Fi settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, opened(main)!!.action)
    }

    @Test
    fun screenCastNeedsWifiAndOpensTheCastingScreenOnceATvIsConnected() {
        subscribe()
        val main = start(MainActivity::class.java)
        // With no Wi-Fi transport the button only shows a toast.
        wifi(false)
        click(main, R.id.screenCastButton)
        assertEquals("Check your Wi-Fi connection", ShadowToast.getTextOfLatestToast())
        assertNull(opened(main))
        wifi(true)
        // A connected TV that can play video lets the button open the casting screen in casting
        // mode.
        CastSessionHolder.connectedDevice = ConnectableDevice("tv.local", "Living room", setOf(ConnectableDevice.PLAY_VIDEO)).apply { connect() }
        click(main, R.id.screenCastButton)
        val intent = opened(main)!!
        assertEquals(ScreenCastingActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("isCasting", false))
        // isMirroring defaults to true here, so false proves the extra was sent as false.
        assertFalse(intent.getBooleanExtra("isMirroring", true))
    }

    @Test
    fun backOnMainShowsTheExitDialog() {
        val main = start(MainActivity::class.java)
        back(main)
        val dialog = ShadowDialog.getLatestDialog()
        // Cancel closes the exit dialog and keeps the screen; exit then finishes it.
        dialog.findViewById<View>(R.id.tvExitCancel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(main.isFinishing)
        back(main)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvExit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun settingsShowsVersionLanguageAndOpensEachRow() {
        val settings = start(SettingsActivity::class.java)
        assertEquals("1.1.26", settings.findViewById<TextView>(R.id.versionText).text)
        assertEquals("en", settings.findViewById<TextView>(R.id.languageText).text)
        val rows = listOf(
            R.id.castRow to "TutorialsActivity 1", R.id.exitFirstRow to "TutorialsActivity 2", R.id.exitSecondRow to "TutorialsActivity 3",
            R.id.mirrorRow to "ZenreVoActivity", R.id.privacyRow to "PrivacyPolicyActivity", R.id.exitFifthRow to "MoreAppsActivity",
            R.id.languageRow to "NewLanguageActivity", R.id.exitFourthRow to "PremiumActivity Setting",
            R.id.shareRow to Intent.ACTION_CHOOSER, R.id.rateRow to Intent.ACTION_VIEW, R.id.feedbackRow to Intent.ACTION_SENDTO
        )
        for ((id, expected) in rows) {
            click(settings, id)
            val intent = opened(settings)!!
            // Each row reduces to the started class's simple name, or the action when no component
            // is set, plus ListType when positive or else PremiumFrom; the exit fourth row gives
            // PremiumActivity Setting.
            val name = intent.component?.shortClassName?.substringAfterLast('.') ?: intent.action
            val extra = intent.getIntExtra("ListType", 0).takeIf { it > 0 } ?: intent.getStringExtra("PremiumFrom")
            // A row with no extras, such as share, reduces to the chooser action alone.
            assertEquals(expected, listOfNotNull(name, extra).joinToString(" "))
        }
    }

    @Test
    fun settingsBackGoesHomeOnlyFromWelcome() {
        // Only a true isFromWelcome sends back to home; false and no extra both just finish.
        for ((extras, home) in listOf(Intent().putExtra("isFromWelcome", true) to true, Intent().putExtra("isFromWelcome", false) to false, null to false)) {
            val settings = start(SettingsActivity::class.java, extras)
            back(settings)
            assertTrue(settings.isFinishing)
            assertEquals(home, opened(settings)?.component?.className == HomeActivity::class.java.name)
        }
    }

    @Test
    fun chosenLanguageIsStoredAndShownAfterTheResult() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val settings = controller.get()
        click(settings, R.id.languageRow)
        // The language row starts the picker for a result.
        val request = shadowOf(settings).nextStartedActivityForResult
        val languages = start(NewLanguageActivity::class.java, request.intent)
        // The picker's list is the content view's first child, searched by each language's display
        // name.
        val list = languages.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        val french = (0 until list.adapter.count).first { list.adapter.getItem(it) == "Français" }
        list.performItemClick(list.adapter.getView(french, null, list), french, 0)
        assertTrue(languages.isFinishing)
        // Picking finishes the picker with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(languages).resultCode)
        // Handing that result to settings recreates it: the controller now holds a new instance
        // that shows and uses French.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null)
        idle()
        val shown = controller.get()
        assertTrue(shown !== settings)
        assertEquals("fr", shown.findViewById<TextView>(R.id.languageText).text)
        assertEquals("fr", shown.resources.configuration.locales[0].language)
    }

    @Test
    fun privacyPageLoadsThePolicyAndHidesTheProgressWhenDone() {
        val privacy = start(PrivacyPolicyActivity::class.java)
        val web = privacy.findViewById<android.webkit.WebView>(R.id.webView)
        // The policy page loads as soon as the screen starts.
        assertEquals("https://policy.example/privacy", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, privacy.findViewById<View>(R.id.progressBar).visibility)
        // The progress bar stays visible until the web client reports the page finished.
        shadowOf(web).webViewClient.onPageFinished(web, "https://policy.example/privacy")
        assertEquals(View.GONE, privacy.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun moreAppsOpensTheMakersStorePage() {
        val more = start(MoreAppsActivity::class.java)
        // The screen opens a store developer page straight away and finishes.
        val intent = opened(more)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith("https://play.google.com/store/apps/developer"))
        assertTrue(more.isFinishing)
    }
}
