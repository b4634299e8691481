package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server

import media.MediaType
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import com.connectsdk.device.ConnectableDevice
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import media.MediaState
import service.CastWebServer
import util.ServiceState

/** An item of the list being cast, as the TV gets it. */
data class CastMedia(val title: String, val mimeType: String)

data class PlayerState(val playlist: List<CastMedia> = emptyList(), val index: Int = 0, val isBuffering: Boolean = false, val isPlaying: Boolean = false)

sealed class PlayerAction {
    object Stop : PlayerAction()
    object PlayPause : PlayerAction()
}

sealed class ServerEvent {
    data class MediaListEvent(val list: List<CastMedia>) : ServerEvent()
    data class PlaybackTypeEvent(val type: MediaType) : ServerEvent()
}

/** The cast session: the connected TV and what it plays, served by the cast web server. */
object CastSessionHolder {
    var connectedDevice: ConnectableDevice? = null
    private val state = MutableStateFlow(PlayerState())
    val playerStateFlow: StateFlow<PlayerState> = state
    val playerState: StateFlow<PlayerState> = state
    private val media = MutableSharedFlow<MediaState>(extraBufferCapacity = 8)
    val mediaStateFlow: SharedFlow<MediaState> = media
    var mediaType = MediaType.Video
        private set

    fun reset() {
        connectedDevice = null
        state.value = PlayerState()
    }

    fun isConnected() = connectedDevice?.isConnected() == true
    fun isConnecting() = connectedDevice != null && !isConnected()
    fun isPlaying() = state.value.isPlaying
    fun isSessionActive(context: Context) = isConnected() || isMirroringActive(context)

    /** The system casts the screen: a presentation display exists. */
    fun isMirroringActive(context: Context) =
        context.getSystemService(DisplayManager::class.java).getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).isNotEmpty()

    /** The player waits for a list to play. */
    fun startBuffering() = state.update { it.copy(isBuffering = true) }

    fun emit(event: ServerEvent) = when (event) {
        is ServerEvent.MediaListEvent -> state.update { it.copy(playlist = event.list, index = 0, isPlaying = false) }
        is ServerEvent.PlaybackTypeEvent -> mediaType = event.type
    }

    /** The TV plays item [index] of the list from the cast web server, and the notification shows it. */
    fun playAt(context: Context, index: Int) {
        val item = state.value.playlist.getOrNull(index) ?: return
        val device = connectedDevice ?: return
        device.playMedia(CastWebServer.urlOf(context, index))
        state.update { it.copy(index = index, isBuffering = false, isPlaying = true) }
        media.tryEmit(MediaState.MediaPlaying)
        val action = if (mediaType == MediaType.Image) "PHOTO_CATING_STARTED_NOTIFICATION" else "VIDEO_CATING_STARTED_NOTIFICATION"
        context.startService(Intent(context, BackgroundService::class.java).setAction(action).putExtra("videoTitle", item.title))
    }

    fun dispatch(action: PlayerAction) {
        val device = connectedDevice
        when (action) {
            PlayerAction.PlayPause -> {
                if (isPlaying()) device?.pause() else device?.play()
                state.update { it.copy(isPlaying = device?.isPlaying == true) }
            }
            PlayerAction.Stop -> {
                device?.stop()
                state.update { it.copy(isPlaying = false) }
                media.tryEmit(MediaState.MediaStopped)
            }
        }
    }

    fun resumeCasting() {
        connectedDevice?.play()
        state.update { it.copy(isPlaying = connectedDevice?.isPlaying == true) }
    }
}

object ServerState {
    /** Whether the casting service runs. */
    val state: StateFlow<Boolean> = ServiceState.runningFlow

    fun isForegroundServiceRunning() = ServiceState.running

    fun isMirroringRunning(activity: Activity) = CastSessionHolder.isMirroringActive(activity)
}
