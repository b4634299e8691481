/*
 * Pieces for casting local media over Wi-Fi. A service base flags ServiceState.running, a small
 * HTTP server streams files from ServiceState.mediaList by index, a starter keeps one live server
 * per process, and a helper manages the foreground notification. urlOf and the server both use the
 * Wi-Fi address, so a URL built by urlOf points at that server.
 */
package service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import compat.CASTING_CHANNEL_ID
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.BackgroundService
import fi.iki.elonen.NanoHTTPD
import network.WifiHelper
import util.ServiceState
import java.io.File
import java.io.FileInputStream

/** The casting service's base: marks it running and asks to be restarted. */
abstract class BaseCastService : Service() {
    override fun onCreate() {
        super.onCreate()
        ServiceState.running = true
    }

    /**
     * START_STICKY asks the system to restart the service after it is killed, redelivering a null
     * intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY
}

/** Serves item n of ServiceState.mediaList at /n, with its MIME type, for the TV to fetch. */
class CastWebServer(host: String) : NanoHTTPD(host, PORT) {
    override fun serve(session: IHTTPSession): Response {
        // The path /3 means index 3; a non-number, an out-of-range index or a missing file all
        // give 404.
        val item = session.uri.trim('/').toIntOrNull()?.let { ServiceState.mediaList.getOrNull(it) }
        val file = item?.let { File(it.path) }?.takeIf { it.isFile }
            ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
        // Sends a fixed length equal to the file size and streams the body from the file.
        return newFixedLengthResponse(Response.Status.OK, item.mimeType, FileInputStream(file), file.length())
    }

    companion object {
        const val PORT = 8089
        var running: CastWebServer? = null

        fun urlOf(context: Context, index: Int) = "http://${WifiHelper(context).wifiAddress()}:$PORT/$index"
    }
}

/** Starts the cast web server on the Wi-Fi address, or hands back the one already running. */
fun startCastWebServer(service: BaseCastService, context: Context): CastWebServer = synchronized(CastWebServer) {
    // Synchronized on the companion, so two callers cannot both start a server; a server that has
    // stopped is replaced.
    CastWebServer.running?.takeIf { it.isAlive } ?: CastWebServer(WifiHelper(context).wifiAddress()).also {
        // true runs the server on a daemon thread, so it does not keep the JVM alive.
        it.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        CastWebServer.running = it
    }
}

/** The casting notification, with play/pause and stop, on the casting channel. */
class PlayerServiceHelper {
    private var title = ""
    private var deviceName = ""
    private var isVideo = true
    /**
     * shown stops updateNotification from posting again after removal.
     */
    private var shown = false

    fun showNotification(service: Service, title: String, deviceName: String, isVideo: Boolean) {
        this.title = title
        this.deviceName = deviceName
        this.isVideo = isVideo
        shown = true
        // Starts with the pause action, since the notification is built as playing.
        service.startForeground(NOTIFICATION_ID, build(service, true))
    }

    fun updateNotification(service: Service, isPlaying: Boolean) {
        // Does nothing unless showNotification has run since the last removal.
        if (shown) service.getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, build(service, isPlaying))
    }

    fun removeNotification(service: Service) {
        shown = false
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
    }

    private fun build(service: Service, isPlaying: Boolean): Notification {
        // Each action's request code is its name's hash, which keeps the two PendingIntents
        // distinct. The intent goes to BackgroundService with the name as its action.
        fun action(name: String) = PendingIntent.getService(
            service, name.hashCode(), Intent(service, BackgroundService::class.java).setAction(name), PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(service, CASTING_CHANNEL_ID)
            .setSmallIcon(if (isVideo) R.drawable.ic_casting_play_button else R.drawable.img_tve)
            .setContentTitle(title)
            .setContentText(deviceName)
            .setOngoing(true)
            .addAction(0, service.getString(if (isPlaying) R.string.pause else R.string.play), action("PLAY_PAUSE_CLICKED_FROM_NOTIFICATION"))
            .addAction(0, service.getString(R.string.stop), action("STOP_CLICKED"))
            .build()
    }

    companion object {
        const val NOTIFICATION_ID = 7
    }
}
