package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import compat.CASTING_CHANNEL_ID
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.ActivityExtra
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringState
import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.flow.MutableStateFlow
import network.WifiHelper
import util.AppLogger
import java.io.ByteArrayOutputStream

sealed class ServiceMessage {
    data class ServiceStatus(val isRunning: Boolean, val isBusy: Boolean) : ServiceMessage()
}

/**
 * Browser mirroring: serves, on the Wi-Fi address, a page that shows the phone's screen as a
 * stream of JPEG frames captured through MediaProjection.
 */
class MirroringService : Service() {
    private var server: NanoHTTPD? = null
    private var projection: MediaProjection? = null
    private var display: VirtualDisplay? = null
    private var reader: ImageReader? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (server != null) return START_NOT_STICKY
        messages.value = ServiceMessage.ServiceStatus(isRunning = false, isBusy = true)
        startForeground(NOTIFICATION_ID, notification())
        val host = WifiHelper(this).wifiAddress()
        server = FrameServer(host).apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }
        address = "http://$host:$PORT"
        try {
            capture(intent)
        } catch (e: Exception) {
            AppLogger.log("Screen capture refused: $e")
        }
        MirroringState.isActive = true
        BrowserMirroringState.liveData.value = true
        messages.value = ServiceMessage.ServiceStatus(isRunning = true, isBusy = false)
        return START_NOT_STICKY
    }

    /** Frames of the screen go to [frame] as JPEG, when the capture was granted. */
    private fun capture(intent: Intent?) {
        @Suppress("DEPRECATION")
        val data = intent?.getParcelableExtra<Intent>(EXTRA_DATA) ?: return
        val projection = getSystemService(MediaProjectionManager::class.java).getMediaProjection(intent.getIntExtra(EXTRA_RESULT, 0), data) ?: return
        this.projection = projection
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() = stopSelf()
        }, null)
        val metrics = resources.displayMetrics
        val width = metrics.widthPixels / 2
        val height = metrics.heightPixels / 2
        val reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
        reader.setOnImageAvailableListener({
            it.acquireLatestImage()?.use { image ->
                val plane = image.planes[0]
                val bitmap = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, height, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(plane.buffer)
                frame = ByteArrayOutputStream().also { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out) }.toByteArray()
            }
        }, null)
        this.reader = reader
        display = projection.createVirtualDisplay("mirror", width, height, metrics.densityDpi / 2, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, null)
    }

    private fun notification() = NotificationCompat.Builder(this, CASTING_CHANNEL_ID)
        .setSmallIcon(R.drawable.imp_icon_enable)
        .setContentTitle(getString(R.string.browser_mirroring))
        .setOngoing(true)
        .addAction(
            0, getString(R.string.stop), PendingIntent.getActivity(
                this, 0, Intent(this, BrowserMirroringActivity::class.java).putExtra("isFromNotification", true)
                    .putExtra(ActivityExtra.KEY, ActivityExtra.Action), PendingIntent.FLAG_IMMUTABLE
            )
        )
        .build()

    override fun onDestroy() {
        display?.release()
        reader?.close()
        projection?.stop()
        server?.stop()
        server = null
        frame = null
        MirroringState.isActive = false
        BrowserMirroringState.liveData.value = false
        messages.value = ServiceMessage.ServiceStatus(isRunning = false, isBusy = false)
        super.onDestroy()
    }

    private class FrameServer(host: String) : NanoHTTPD(host, PORT) {
        override fun serve(session: IHTTPSession): Response {
            if (session.uri != "/frame.jpg") return newFixedLengthResponse(Response.Status.OK, "text/html", PAGE)
            val jpeg = frame ?: return newFixedLengthResponse(Response.Status.NO_CONTENT, MIME_PLAINTEXT, "")
            return newFixedLengthResponse(Response.Status.OK, "image/jpeg", jpeg.inputStream(), jpeg.size.toLong())
        }
    }

    companion object {
        const val PORT = 8090
        const val NOTIFICATION_ID = 8
        private const val EXTRA_RESULT = "resultCode"
        private const val EXTRA_DATA = "data"
        private const val PAGE = "<html><body style=\"margin:0;background:#000\"><img id=\"screen\" style=\"width:100%\">" +
            "<script>setInterval(function(){document.getElementById('screen').src='/frame.jpg?'+Date.now()},200)</script></body></html>"

        val messages = MutableStateFlow<ServiceMessage>(ServiceMessage.ServiceStatus(isRunning = false, isBusy = false))
        var address = ""
            private set

        @Volatile
        var frame: ByteArray? = null
            private set

        fun start(context: Context, resultCode: Int, data: Intent?) = ContextCompat.startForegroundService(
            context, Intent(context, MirroringService::class.java).putExtra(EXTRA_RESULT, resultCode).putExtra(EXTRA_DATA, data)
        )

        fun stop(activity: Activity) = activity.stopService(Intent(activity, MirroringService::class.java))
    }
}
