/*
 * Tests TV casting end to end in a simulated device: the background service's web server and
 * notification, which disconnect ends a session, the player remote, and the casting and mirroring
 * screens' buttons. Setup points wifi at loopback and shares a two-clip list with the session. The
 * session, playback type and list are process-wide, so tear-down puts them back.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

import media.Initializer
import media.MediaType
import android.Manifest.permission.*
import android.app.*
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.*
import android.widget.*
import com.connectsdk.device.ConnectableDevice
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.*
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder as Session
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.MediaItem
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.TutorialsActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.*
import device.DeviceListener
import devices.DeviceItem
import kotlinx.coroutines.runBlocking
import managers.DeviceManager
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.*
import service.CastWebServer
import util.ServiceState
import java.io.File
import java.net.*

@RunWith(RobolectricTestRunner::class)
class CastingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tv = ConnectableDevice("tv1", "Lounge TV")
    // Two temporary files whose contents, media 0 and media 1, identify which clip a URL served.
    private val files = (0..1).map { File.createTempFile("media$it", ".mp4").apply { writeText("media $it") } }
    private var svc: ServiceController<BackgroundService>? = null

    @Before
    fun setUp() {
        val info = ShadowWifiInfo.newInstance().also { shadowOf(it).setInetAddress(InetAddress.getLoopbackAddress()) }
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        ServiceState.setMediaList(files.mapIndexed { i, f -> MediaItem("Clip $i", f.path, 0, "video/mp4", "") })
        // The session gets the same list converted, so both hold the two clips.
        Session.emit(ServerEvent.MediaListEvent(ServiceState.mediaList.map { it.convertToMediaItem() }))
    }

    @After
    fun tearDown() {
        svc?.destroy()
        Session.reset()
        // Playback type goes back to video, since one test switches it to image.
        Session.emit(ServerEvent.PlaybackTypeEvent(MediaType.Video))
        ServiceState.setMediaList(emptyList())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun await(ok: () -> Boolean) {
        // Polls up to 250 times, idling the main looper and sleeping 20 ms between tries, about 5
        // s in all.
        repeat(250) { if (!ok()) { idle(); Thread.sleep(20) } }
        assertTrue(ok())
    }
    private fun connect(d: ConnectableDevice) = runBlocking { DeviceManager().connect(DeviceItem(d), DeviceListener.single) }
    private fun get(url: String) = URL(url).openConnection() as HttpURLConnection
    private fun body(url: String?) = get(url!!).inputStream.reader().readText()
    // Waits until the web server reports alive, so the requests that follow can connect.
    private fun service() = Robolectric.buildService(BackgroundService::class.java).create().also { svc = it; await { CastWebServer.running?.isAlive == true } }
    private fun Notification.action(i: Int) = actions[i].title.toString()
    private fun <T : Activity> start(c: Class<T>, i: Intent = Intent()) = Robolectric.buildActivity(c, i).setup().get().also { idle() }
    // Clicks, drains posted work and returns the next intent the activity started, or null if
    // none.
    private fun Activity.click(v: View): Intent? { v.performClick(); idle(); return shadowOf(this).nextStartedActivity }
    private fun Activity.opens(v: View, c: Class<*>) = click(v)!!.also { assertEquals(c.name, it.component?.className) }
    private fun icon(v: ImageView) = shadowOf(v.drawable).createdFromResId

    @Test
    fun serviceServesTheListAndShowsTheSession() {
        connect(tv)
        val c = service()
        val s = c.get()
        val server = CastWebServer.running
        val url = CastWebServer.urlOf(app, 1)
        // Index 1 serves the second file with its video type; an index past the list gives 404.
        assertEquals("video/mp4" to "media 1", get(url).contentType to body(url))
        assertEquals(404, get(CastWebServer.urlOf(app, 9)).responseCode)
        // A repeated start request keeps the running server, as the later same-instance check
        // shows.
        c.withIntent(Intent("START_WEB_SERVER")).startCommand(0, 0)
        Session.playAt(app, 0)
        c.withIntent(shadowOf(app).nextStartedService).startCommand(0, 0)
        val n = shadowOf(s).lastForegroundNotification
        // The notification shows the clip title, the TV name and Pause while playing.
        assertEquals(listOf("Clip 0", "Lounge TV", "Pause"), listOf(n.extras.getString(Notification.EXTRA_TITLE), n.extras.getString(Notification.EXTRA_TEXT), n.action(0)))
        assertSame(server, CastWebServer.running)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Sending the Pause action's intent turns the first action into Play on notification 7.
        c.withIntent(shadowOf(n.actions[0].actionIntent).savedIntent).startCommand(0, 0)
        await { nm.getNotification(7).action(0) == "Play" }
        // A PlayPause dispatched to the session after warming the player leaves that action at
        // Play.
        Initializer.warmupPlayer()
        Session.dispatch(PlayerAction.PlayPause)
        Thread.sleep(300)
        assertEquals("Play", nm.getNotification(7).action(0))
        // The second action stops casting: the TV loses its media URL and the service stops
        // itself.
        c.withIntent(shadowOf(n.actions[1].actionIntent).savedIntent).startCommand(0, 0)
        assertNull(tv.mediaUrl)
        await { shadowOf(s).isForegroundStopped && shadowOf(s).isStoppedBySelf }
        c.destroy()
        assertFalse(ServiceState.running)
    }

    @Test
    fun onlyTheSessionsTvLeavingEndsTheService() {
        val s = service().get()
        val other = ConnectableDevice("tv2", "TV 2")
        connect(other)
        // tv is connected last, and only its disconnect ends the session.
        connect(tv)
        other.disconnect()
        // Another TV leaving neither clears the session nor stops the service.
        Thread.sleep(300)
        assertTrue(Session.isConnected() && !shadowOf(s).isStoppedBySelf)
        tv.disconnect()
        await { Session.connectedDevice == null && shadowOf(s).isStoppedBySelf }
    }

    @Test
    fun remotePlaysTheChosenItemOnTheTv() {
        connect(tv)
        service()
        // With image playback, starting the remote requests the photo notification service action.
        Session.emit(ServerEvent.PlaybackTypeEvent(MediaType.Image))
        val a = start(PlayerCastActivity::class.java, Intent().putExtra("playingIndex", 1))
        val title = a.findViewById<TextView>(R.id.playerTitle)
        // The remote opens at playingIndex 1 and sends that clip's URL to the TV.
        assertEquals("Clip 1" to "media 1", title.text to body(tv.mediaUrl))
        assertEquals("PHOTO_CATING_STARTED_NOTIFICATION", shadowOf(app).nextStartedService.action)
        assertTrue(Session.playerState.value.isPlaying && Session.isSessionActive(app))
        a.click(a.findViewById(R.id.playerPrevious))
        assertEquals("Clip 0" to "media 0", title.text to body(tv.mediaUrl))
        a.click(a.findViewById(R.id.playerNext))
        assertEquals("Clip 1", title.text)
        a.click(a.findViewById(R.id.playerPlayPause))
        assertFalse(tv.isPlaying || Session.playerStateFlow.value.isPlaying)
        a.click(a.findViewById(R.id.playerStop))
        // Stop clears the TV's media and closes the remote.
        assertTrue(tv.mediaUrl == null && a.isFinishing)
    }

    @Test
    fun castingScreenFollowsThePlayerAndOpensItsScreens() {
        connect(tv)
        Session.playAt(app, 0)
        val a = start(ScreenCastingActivity::class.java, Intent().putExtra("isCasting", true))
        with(a.binding) {
            assertEquals("Casting your video", titleText.text)
            // While casting, play/pause shows and the browser button is gone.
            assertEquals(View.VISIBLE to View.GONE, playPauseButton.visibility to browserButton.visibility)
            assertEquals(R.drawable.ic_casting_pause_button, icon(playPauseButton))
            a.click(playPauseButton)
            assertEquals(R.drawable.ic_casting_play_button, icon(playPauseButton))
            // The casting button resumes the TV and puts back the pause icon.
            a.click(actionsBar.castingButton)
            assertTrue(tv.isPlaying && icon(playPauseButton) == R.drawable.ic_casting_pause_button)
            a.opens(castButton, DeviceConnectionActivity::class.java)
            a.opens(actionsBar.mirrorButton, ZenreVoActivity::class.java)
            a.opens(actionsBar.exitFourthButton, BrowserMirroringActivity::class.java)
            // performClick still fires on the gone browser button, which opens the cast settings.
            assertEquals("android.settings.CAST_SETTINGS", a.click(browserButton)!!.action)
            // Media and notification permissions are granted first, so the video button opens its
            // screen.
            shadowOf(app).grantPermissions(READ_MEDIA_AUDIO, READ_MEDIA_VIDEO, READ_MEDIA_IMAGES, POST_NOTIFICATIONS)
            assertTrue(a.opens(actionsBar.exitFirstButton, VideoActivity::class.java).getBooleanExtra("isCasting", false))
        }
    }

    @Test
    fun mirroringScreenOptions() {
        val a = start(ZenreVoActivity::class.java)
        with(a.binding) {
            assertEquals("android.settings.WIFI_DISPLAY_SETTINGS", a.click(mirroringButton)!!.action)
            val t = a.opens(secondOption, TutorialsActivity::class.java)
            // The tutorials open at list type 2, from Setting.
            assertEquals(2 to "Setting", t.getIntExtra("ListType", 0) to t.getStringExtra("TutorialsFrom"))
            assertTrue(a.opens(castOption, ScreenCastingActivity::class.java).getBooleanExtra("isCasting", false))
            a.opens(bottomOption, BrowserMirroringActivity::class.java)
            a.click(topOption)
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun resumedWhileMirroringOpensTheCastingScreen() {
        // A Wi-Fi display makes the mirroring screen finish at once and hand over to another
        // screen.
        ShadowDisplayManager.addDisplay("", Display.TYPE_WIFI)
        val z = start(ZenreVoActivity::class.java)
        assertTrue(z.isFinishing)
        val a = start(ScreenCastingActivity::class.java, shadowOf(z).nextStartedActivity)
        with(a.binding) {
            assertEquals("Mirroring your screen", titleText.text)
            // While mirroring, play/pause is gone and the browser button shows its enabled icon.
            assertEquals(View.GONE to View.VISIBLE, playPauseButton.visibility to browserButton.visibility)
            assertEquals(R.drawable.imp_icon_enable, icon(browserButton))
            a.click(actionsBar.exitSecondButton)
            repeat(2) {
                val r = shadowOf(a).lastRequestedPermission
                // Answers each of the two permission requests with every result 0, which is
                // PERMISSION_GRANTED, and drains posted work after each.
                a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size))
                idle()
            }
            // Drains every started intent and checks that the last one opens the audio screen.
            assertEquals(AudioActivity::class.java.name, generateSequence { shadowOf(a).nextStartedActivity }.last().component?.className)
        }
    }
}
