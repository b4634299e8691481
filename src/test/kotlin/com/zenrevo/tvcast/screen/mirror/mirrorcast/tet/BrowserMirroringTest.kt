/*
 * Tests the browser-mirroring screen together with its service: starting shows the loopback
 * address and a served page, copying and sharing it, stopping from the toggle or the notification,
 * sharing a saved image, and where back leads. The wifi address is pointed at loopback so the
 * served page can be fetched in-process. The shared status flow is reset after each test.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

import android.content.*
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.TextView
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity as Screen
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.*
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.HomeActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.*
import java.io.File
import java.net.*

@RunWith(RobolectricTestRunner::class)
class BrowserMirroringTest {
    private val app = RuntimeEnvironment.getApplication()
    private val here = InetAddress.getLoopbackAddress()
    private val address = "http://${here.hostAddress}:${MirroringService.PORT}"
    private var service: ServiceController<MirroringService>? = null

    @Before
    fun setUp() = shadowOf(app.getSystemService(WifiManager::class.java))
        .setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setInetAddress(here) })

    @After
    fun tearDown() {
        service?.destroy()
        // The status flow is static, so it is put back to a stopped state after each test.
        MirroringService.messages.value = ServiceMessage.ServiceStatus(false, false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(intent: Intent = Intent(app, Screen::class.java)) = Robolectric.buildActivity(Screen::class.java, intent).setup().also { idle() }

    private fun Screen.toggle() = getBinding().toggleButton

    // Clicks the toggle and answers the activity it started with RESULT_OK (-1). It then creates
    // the service from the recorded start request and delivers its start command by hand, since
    // the simulated environment only records service starts.
    private fun start() = open().also {
        val a = it.get()
        a.toggle().performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, -1, Intent())
        service = Robolectric.buildService(MirroringService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 0)
        idle()
    }

    private fun stopped() = assertEquals(MirroringService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    // Shares go through a chooser, so the real share intent is the chooser's EXTRA_INTENT.
    private fun sent(a: Screen) = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    private fun assertHome(a: Screen) {
        a.onBackPressedDispatcher.onBackPressed()
        val home = shadowOf(a).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        // Both new-task and clear-task must be set, so home replaces the back stack.
        val task = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(task, home.flags and task)
        assertTrue(a.isFinishing)
    }

    @Test
    fun startServesCopiesAndShares() {
        assertEquals("Start now", open().get().toggle().text)
        val c = start()
        val a = c.get()
        val b = a.getBinding()
        assertEquals("Stop", b.toggleButton.text)
        assertTrue(b.runningIcon.isShown && b.runningAction.isShown)
        assertEquals(address, b.displayText.text.toString())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(address, dialog.findViewById<TextView>(R.id.tvStopMessage).text.toString())
        assertTrue(URL(address).readText().contains("<img"))
        b.secondaryButton.performClick()
        assertEquals(address, a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast())
        b.runningAction.performClick()
        assertEquals(address, sent(a).getStringExtra(Intent.EXTRA_TEXT))
        // A status with both flags true closes the address dialog without any user action.
        MirroringService.messages.value = ServiceMessage.ServiceStatus(true, true)
        idle()
        assertFalse(dialog.isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // After the dialog is dismissed, a stop-and-return cycle of the activity does not show it
        // again.
        c.pause().stop().restart().start().resume()
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A status with the first flag false and the second true disables the toggle.
        MirroringService.messages.value = ServiceMessage.ServiceStatus(false, true)
        idle()
        assertFalse(b.toggleButton.isEnabled)
    }

    @Test
    fun stopFromToggleOrNotification() {
        val a = start().get()
        a.toggle().performClick()
        stopped()
        // The first action of the service's foreground notification carries an intent that reopens
        // this screen, and opening it that way stops the service too.
        val stop = shadowOf(service!!.get()).lastForegroundNotification.actions[0].actionIntent
        val n = open(shadowOf(stop).savedIntent).get()
        stopped()
        service!!.destroy()
        service = null
        idle()
        assertEquals("Start now", a.toggle().text)
        assertHome(n)
    }

    @Test
    fun imageSharedOnlyIfItExists() {
        val a = open().get()
        val viewer = ComponentName("v", "v.V")
        shadowOf(a.packageManager).run {
            // Gives the share intent an activity to resolve to.
            addActivityIfNotPresent(viewer)
            addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_SEND, "image/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val file = File(a.filesDir, "s.png")
        Screen.shareImageFile(file, a)
        // A missing file starts nothing.
        assertNull(shadowOf(a).nextStartedActivity)
        file.writeText("x")
        Screen.shareImageFile(file, a)
        // The file is exposed through the app's own provider authority under the files path.
        assertEquals("content://${a.packageName}.provider/files/s.png", "${sent(a).getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)}")
    }

    @Test
    fun back() {
        val plain = open().get()
        // Without the welcome flag the back icon just finishes and starts no other screen.
        plain.getBinding().actionIcon.performClick()
        assertTrue(plain.isFinishing)
        assertNull(shadowOf(plain).nextStartedActivity)
        assertHome(open(Intent(app, Screen::class.java).putExtra("isFromWelcome", true)).get())
    }
}
