/*
 * Runs the tutorial screen and the device list against the in-memory DiscoveryManager and
 * CastSessionHolder. Opened without extras the screen is onboarding, whose third page lists TVs
 * unless the remote flag turns that page off; from Settings, ListType picks a single guide.
 * tearDown removes the TV, resets the session and clears the flag, since all three are shared
 * singletons.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.TextView
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder as Session
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.*
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.DeviceConnectionActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import remoteconfig.RemoteConfigStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TutorialsTest {
    private val tv = ConnectableDevice("tv1", "Lounge TV")
    private val flag = "IsConnectionEnableOnBoarding"

    @After
    fun tearDown() {
        DiscoveryManager.removeDevice(tv)
        Session.reset()
        RemoteConfigStore.set(flag, null)
    }

    /**
     * Advances the main looper's clock by s seconds, so timed work posted on it runs.
     */
    private fun idle(s: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    private fun tutorials(type: Int? = null) = Robolectric.buildActivity(TutorialsActivity::class.java,
        Intent().apply { if (type != null) putExtra("TutorialsFrom", "Setting").putExtra("ListType", type) }).setup().get().also { idle() }
    private fun click(v: View) = v.performClick().also { idle() }
    private fun shown(v: View) = v.visibility == View.VISIBLE
    private fun back(a: TutorialsActivity) = a.onBackPressedDispatcher.onBackPressed().also { idle() }
    private fun opensHome(a: TutorialsActivity) =
        assertTrue(a.isFinishing && shadowOf(a).nextStartedActivity.component?.className == HomeActivity::class.java.name)
    /**
     * Two Next taps reach the onboarding device page.
     */
    private fun devicePage(a: TutorialsActivity) = a.binding.apply { click(tvNext); click(tvNext) }

    @Test
    fun fromSettingsShowsThePagesWithoutTheDevicePage() {
        val a = tutorials(2)
        assertEquals("How to connect", a.binding.tvTitle.text)
        back(a)
        // Back from a Settings guide finishes the screen without opening Home.
        assertTrue(a.isFinishing && shadowOf(a).nextStartedActivity == null)
        val b = tutorials(3)
        with(b.binding) {
            assertEquals("How to cast stream", tvTitle.text)
            assertTrue(shown(streamInfoLayout) && shown(headerLayout) && shown(tvNext) && !shown(btnDone))
            // The stream guide has two pages, and Done replaces Next on the last one.
            assertEquals(2, viewPager.adapter!!.itemCount)
            click(tvNext)
            assertTrue(shown(btnDone) && !shown(tvNext))
            click(btnDone)
            assertTrue(b.isFinishing)
        }
    }

    @Test
    fun onboardingConnectsAFoundTvAndStartOpensHome() {
        val a = tutorials()
        with(devicePage(a)) {
            // The TV joins after the page is shown, so the list must update through its discovery
            // listener.
            DiscoveryManager.addDevice(tv)
            idle()
            assertTrue(shown(rvDevices) && shown(btnStart) && !shown(headerLayout))
            val row = rvDevices.getChildAt(0) as TextView
            assertEquals("Lounge TV", row.text)
            click(row)
            // Tapping a TV connects it and stores it in the session, showing loading in place of
            // the pager.
            assertTrue(shown(loadingLayout) && !shown(viewPager) && tv.isConnected() && Session.connectedDevice == tv)
            back(a)
            // Back while loading hides the loading view but keeps the screen open; Start then
            // opens Home.
            assertFalse(shown(loadingLayout) || a.isFinishing)
            click(btnStart)
            opensHome(a)
        }
    }

    @Test
    fun connectionFlagOffDropsTheDevicePage() {
        RemoteConfigStore.set(flag, false)
        val a = tutorials()
        // With the flag false, onboarding has two pages and the second already offers Start.
        assertEquals(2, a.binding.viewPager.adapter!!.itemCount)
        click(a.binding.tvNext)
        assertTrue(shown(a.binding.btnStart) && !shown(a.binding.rvDevices))
        back(a)
        opensHome(a)
    }

    @Test
    fun loadingEndsWhenDiscoveryStopsWithTheTvGone() {
        // Added before the screen opens; DiscoveryManager.addListener replays known devices to
        // each new listener, so the row still appears.
        DiscoveryManager.addDevice(tv)
        with(devicePage(tutorials())) {
            click(rvDevices.getChildAt(0))
            tv.disconnect()
            DiscoveryManager.removeDevice(tv)
            idle()
            // After the TV disconnects and leaves, loading must still show after one second and
            // clear within the next ten.
            assertTrue(shown(loadingLayout))
            idle(10)
            assertFalse(shown(loadingLayout))
        }
    }

    @Test
    fun deviceListConnectsTheTappedTvAndCloses() {
        DiscoveryManager.addDevice(tv)
        val a = Robolectric.buildActivity(DeviceConnectionActivity::class.java).setup().get()
        // The first child of the content root's first child is the single TV row.
        click((a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0))
        assertTrue(Session.isConnected() && Session.connectedDevice == tv && a.isFinishing)
    }
}
