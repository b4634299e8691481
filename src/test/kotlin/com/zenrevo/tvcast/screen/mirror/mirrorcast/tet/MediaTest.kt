/*
 * Drives the media screens under Robolectric: an in-memory provider answers MediaStore queries,
 * helpers insert rows and open a screen with isCasting set, and each test clicks views, drains the
 * main looper and checks list contents, category labels, toasts and started intents.
 * CastSessionHolder, ServiceState's media list and MirroringState are reset after each test, so no
 * test can lean on state another one left behind.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.MirroringState
import media.MediaType.*
import adapters.CategoryListAdapter
import adapters.MediaAdapter
import android.Manifest.permission.*
import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.net.*
import android.os.Looper
import android.provider.MediaStore.MediaColumns.*
import android.provider.Settings
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.*
import com.connectsdk.device.ConnectableDevice
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.*
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import util.ServiceState

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val app = RuntimeEnvironment.getApplication()
    private val songs = listOf("Bx", "a", "cX")

    /**
     * Keeps every inserted row with its URI; a query returns, in insertion order, the rows
     * inserted under that exact URI, projected to the asked columns, and ignores selection and
     * sort order, so any filtering or ordering the lists show comes from the screens themselves.
     */
    private class Store : ContentProvider() {
        val rows = ArrayList<Pair<Uri, ContentValues>>()
        override fun onCreate() = true
        override fun insert(u: Uri, v: ContentValues?) = u.also { rows += u to v!! }
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { for ((uri, v) in rows) if (uri == u) addRow(p!!.map { v.get(it) }) }
        override fun getType(u: Uri) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        // Registered under the authority "media", so MediaStore content URIs reach a fresh Store
        // in each test.
        ShadowContentResolver.registerProviderInternal("media", Store())
        // POST_NOTIFICATIONS is left out on purpose; refusedNotifications relies on it being
        // missing.
        shadowOf(app).grantPermissions(READ_MEDIA_AUDIO, READ_MEDIA_VIDEO, READ_MEDIA_IMAGES)
    }

    @After
    fun tearDown() {
        CastSessionHolder.reset()
        ServiceState.setMediaList(emptyList())
        MirroringState.isActive = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Marks the active network as Wi-Fi; before this call the mirroring choice shows the wifi
     * toast instead of opening a screen.
     */
    private fun wifi() = app.getSystemService(ConnectivityManager::class.java).let {
        shadowOf(it).setNetworkCapabilities(it.activeNetwork, ShadowNetworkCapabilities.newInstance().apply { shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
    }

    // (name, folder) files, newest first
    private fun add(type: media.MediaType, vararg files: Pair<String, String>) = files.forEachIndexed { i, (name, dir) ->
        app.contentResolver.insert(type.uri, ContentValues().apply {
            // DATE_MODIFIED is files.size - i, so three files get 3, 2 and 1, the first being
            // newest; DATA "/folder/name" is the path the VideoView check expects.
            put(DISPLAY_NAME, name); put(DATA, "/$dir/$name"); put(DATE_MODIFIED, files.size - i)
            put(MIME_TYPE, "${type.name.lowercase()}/x"); put(BUCKET_DISPLAY_NAME, dir)
        })
    }

    /**
     * Folders m and p give the category labels "M" and "P", with only "a" in "P".
     */
    private fun addSongs() = add(Audio, "Bx" to "m", "a" to "p", "cX" to "m")

    private inline fun <reified T : Activity> open(): T =
        Robolectric.buildActivity(T::class.java, Intent(app, T::class.java).putExtra("isCasting", true)).setup().get().also { idle() }

    private fun Activity.list(id: Int = R.id.mediaList) = findViewById<RecyclerView>(id)
    private fun names(a: Activity) = (a.list().adapter as MediaAdapter).currentList.map { it.name }
    /**
     * Drains the looper first so position i is laid out and bound; the !! fails the test if that
     * row is not on screen.
     */
    private fun row(a: Activity, i: Int, id: Int = R.id.mediaList) = idle().let { a.list(id) }.findViewHolderForAdapterPosition(i)!!.itemView
    private fun label(a: Activity, i: Int) = (row(a, i, R.id.categoryList) as TextView).text.toString()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Polls for up to five seconds, draining the looper every 10 ms, for results that arrive
     * asynchronously; the last assert fails the test on timeout.
     */
    private fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(10).also { idle() }
        assertTrue(check())
    }

    /**
     * Waits for a start, then pops that intent, so each call consumes exactly one start, and
     * checks that it targets T.
     */
    private inline fun <reified T> opened(a: Activity): Intent = shadowOf(a).run {
        until { peekNextStartedActivity() != null }
        nextStartedActivity.also { assertEquals(T::class.java.name, it.component?.className) }
    }

    @Test
    fun exitScreenChoices() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val exit = open<ExitActivity>()
        click(exit, R.id.firstLayout)
        assertTrue(opened<VideoActivity>(exit).getBooleanExtra("isCasting", false))
        click(exit, R.id.contentLayout); opened<AudioActivity>(exit)
        click(exit, R.id.secondLayout); opened<PhotoActivity>(exit)
        click(exit, R.id.thirdLayout)
        assertEquals("Please connect to wifi", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(exit).nextStartedActivity)
        wifi()
        // The mirroring choice opens the browser screen whether or not mirroring is already
        // active.
        for (running in listOf(false, true)) {
            MirroringState.isActive = running
            click(exit, R.id.thirdLayout); opened<BrowserMirroringActivity>(exit)
        }
        click(exit, R.id.firstLabel)
        assertTrue(exit.isFinishing)
    }

    @Test
    fun refusedNotifications() {
        val exit = open<ExitActivity>()
        click(exit, R.id.contentLayout)
        val ask = shadowOf(exit).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED; a refusal sends the user to the app's
        // notification settings.
        exit.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(-1))
        val settings = shadowOf(exit).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        shadowOf(exit).receiveResult(settings, 0, null)
        // Returning from settings without the permission opens no app screen; once it is granted,
        // returning opens the audio screen.
        assertNull(shadowOf(exit).nextStartedActivity.component)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        shadowOf(exit).receiveResult(settings, 0, null)
        opened<AudioActivity>(exit)
    }

    @Test
    fun listCategoriesSearchAndBack() {
        open<AudioActivity>().let { assertEquals(listOf<String>() to "All (0)", names(it) to label(it, 0)) }
        addSongs()
        val a = open<AudioActivity>()
        assertEquals(songs, names(a))
        assertEquals(listOf("All (3)", "M", "P"), (0..2).map { label(a, it) })
        val search = a.findViewById<TextView>(R.id.searchInput)
        click(a, R.id.searchButton)
        search.text = "x"
        // Search results are polled with until; "x" matching cX shows that the match ignores case.
        until { names(a) == listOf("Bx", "cX") }
        row(a, 0).performClick()
        search.text = ""
        until { names(a) == songs }
        search.text = "z"
        until { names(a).isEmpty() }
        // With search open, back hides it and restores the full list; the later back, with search
        // closed, finishes the screen.
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, search.visibility)
        until { names(a) == songs }
        row(a, 2, R.id.categoryList).performClick()
        until { names(a) == listOf("a") }
        assertEquals("All (3)", label(a, 0))
        (a.list(R.id.categoryList).adapter as CategoryListAdapter).onCategoryClick("missing")
        until { names(a).isEmpty() }
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun sortOrdersAndGrid() {
        addSongs()
        // The index is the stored sort order: with dates Bx 3, a 2, cX 1, order 0 is newest first,
        // 1 oldest first, 2 names A to Z and 3 Z to A, both ignoring case; list view off must give
        // a two-column grid.
        listOf(songs, songs.reversed(), listOf("a", "Bx", "cX"), listOf("cX", "Bx", "a")).forEachIndexed { order, expected ->
            app.getSharedPreferences("app_settings", 0).edit()
                .putInt("key_audio_sorting_order", order).putBoolean("key_isaudio_listview", false).commit()
            val a = open<AudioActivity>()
            assertEquals(expected, names(a))
            assertEquals(2, (a.list().layoutManager as GridLayoutManager).spanCount)
        }
    }

    @Test
    fun tapCastsAndLongPressPlaysOnThePhone() {
        addSongs(); add(Video, "v" to "m", "w" to "m"); add(Image, "i" to "m"); wifi()
        open<AudioActivity>().let {
            // With no TV connected, a tap opens the device picker, and the play icon then plays
            // tapped row 1 on the phone.
            row(it, 1).performClick(); opened<DeviceConnectionActivity>(it)
            click(it, R.id.playIcon)
            assertEquals(1, opened<ExoPlayerActivity>(it).getIntExtra("selectedPosition", -1))
        }
        CastSessionHolder.connectedDevice = ConnectableDevice("tv", "TV").apply { connect() }
        // Pairs each screen with its row count; the test taps the last row, n - 1, and expects a
        // playlist holding all n items.
        for ((a, n) in listOf(open<AudioActivity>() to 3, open<VideoActivity>() to 2, open<PhotoActivity>() to 1)) {
            row(a, n - 1).performClick()
            // A cast tap starts BackgroundService, opens the cast player at the tapped index and
            // records the screen's media type in the session.
            assertEquals(BackgroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)
            val player = opened<PlayerCastActivity>(a)
            assertEquals(n - 1, player.getIntExtra("playingIndex", -1))
            assertEquals(n, CastSessionHolder.playerState.value.playlist.size)
            assertEquals(a.mediaType, CastSessionHolder.mediaType)
            // Long press plays on the phone; when the player's root is a VideoView it must hold
            // the row's DATA path.
            row(a, n - 1).performLongClick()
            val shown = Robolectric.buildActivity(ExoPlayerActivity::class.java, opened<ExoPlayerActivity>(a)).setup().get()
                .findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
            (shown as? VideoView)?.let { assertEquals("/m/" + names(a)[n - 1], shadowOf(it).videoPath) }
        }
    }
}
