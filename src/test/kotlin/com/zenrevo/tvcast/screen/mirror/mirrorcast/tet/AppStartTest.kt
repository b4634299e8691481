/*
 * Starts the app in a simulated device and checks what the first screen and the app class set up:
 * the home screen and its fragment, the ad hooks, two notification channels and a registered
 * network callback. Other tests cover the one-time initializer, which activity counts as current,
 * the locale wrapper and the network status holder.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

import ads.AdsManager
import android.app.Activity
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.lifecycle.ProcessLifecycleOwner
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.HomeActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.SettingsActivity
import home.HomeFragment
import lifecycle.AppLifecycleManager
import locale.LocaleContextWrapper
import network.NetworkMonitor
import network.NetworkStatusHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start: the manifest's launcher under Robolectric, as the start command runs it. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherStartsTheApp() {
        // Robolectric creates no manifest providers: start androidx.startup as the platform would.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.androidx-startup")
        val app = RuntimeEnvironment.getApplication() as BaseApp
        // The launcher is resolved from the manifest, not named, so the test follows whichever
        // activity the launcher entry points to.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        // Drains posted work so fragments and delayed setup are in place.
        shadowOf(Looper.getMainLooper()).idle()
        // Prints the visible texts of the started screen to the test output.
        println("Screen " + screen.simpleName + ": " + texts(activity.window.decorView))

        assertTrue(activity is HomeActivity)
        assertTrue((activity as HomeActivity).supportFragmentManager.findFragmentById(R.id.fl_home_container) is HomeFragment)
        assertNotNull(AdsManager.loadingDialogController)
        assertTrue(AdsManager.remoteConfigListener is RemoteConfigListener)
        assertStarted(app)
    }

    @Test
    fun anotherScreenFirstStartsTheAppToo() {
        // As when Android brings the app back on Settings: the process's first start then runs BaseApp's steps.
        Robolectric.buildActivity(SettingsActivity::class.java).setup()
        AppLifecycleManager.onStart(ProcessLifecycleOwner.get())
        assertStarted(RuntimeEnvironment.getApplication() as BaseApp)
    }

    @Test
    fun anActivityStoppedAfterTheNextResumedLeavesTheNextCurrent() {
        val app = RuntimeEnvironment.getApplication() as BaseApp
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The first activity pauses, stops and is destroyed only after the second resumed; this
        // must leave the second current and the visible flag set.
        first.pause().stop().destroy()
        assertTrue(app.currentActivity === next && app.hasVisibleActivity)
    }

    private fun assertStarted(app: BaseApp) {
        // The channel set must equal exactly these two ids, so an extra channel fails too.
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }.toSet()
        assertEquals(setOf("default", "casting"), channels)
        val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        // The monitor must be registered as a connectivity callback.
        assertTrue(app.networkMonitoringUtil in callbacks)
    }

    @Test
    fun initializeOnceRunsItsBodyOnce() {
        val app = RuntimeEnvironment.getApplication() as BaseApp
        app.initializeOnce()
        val manager = app.getSystemService(NotificationManager::class.java)
        // Deleting a channel after the first call and finding it still absent afterwards shows the
        // second call created nothing.
        manager.deleteNotificationChannel("default")
        app.initializeOnce()
        assertTrue(manager.notificationChannels.none { it.id == "default" })
    }

    @Test
    fun localeWrapperKeepsThePlainContextUntilALanguageIsChosen() {
        val app = RuntimeEnvironment.getApplication()
        // With no language chosen the wrapper returns the very same context object.
        assertSame(app, LocaleContextWrapper.wrap(app))
        // Storing a language makes later wraps carry a configuration with that locale.
        locale.AppSettingsHolder(app).selectLanguage("fr")
        assertEquals("fr", LocaleContextWrapper.wrap(app).resources.configuration.locales[0].language)
    }

    @Test
    fun networkMonitorUpdatesReachTheStatusHolder() {
        val monitor = NetworkMonitor(RuntimeEnvironment.getApplication())
        val network = monitor.connectivityManager.activeNetwork!!
        monitor.onAvailable(network)
        // Status updates reach the holder through the main looper, so it is drained before each
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, NetworkStatusHolder.isConnected)
        monitor.onLost(network)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, NetworkStatusHolder.isConnected)
    }

    /**
     * Collects the non-blank texts of visible text views depth-first; a hidden view hides its
     * whole subtree, and other view kinds contribute nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
