/*
 * Runs a started Android service that keeps a casting session's notification and local web server
 * alive while media plays on a connected device. On creation it builds the notification helper,
 * subscribes to the connected device's events and starts the web server. It then collects three
 * flows on its own IO scope: device disconnects, player state and media state. A disconnect of the
 * current device or a MediaStopped state removes the notification and stops the service. Intent
 * actions sent to onStartCommand show the notification, restart the web server or forward
 * play/pause and stop commands to CastSessionHolder, and onDestroy cancels every collector.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server

import service.BaseCastService
import service.CastWebServer
import service.PlayerServiceHelper
import service.startCastWebServer
import media.MediaState
import device.DeviceEvent
import device.DeviceListener
import util.AppLogger
import util.ServiceState
import android.content.Intent
import android.os.IBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BackgroundService : BaseCastService() {
    /**
     * Assigned in onCreate, so calling getPlayerServiceHelper before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playerServiceHelper :PlayerServiceHelper

    fun getPlayerServiceHelper(): PlayerServiceHelper = playerServiceHelper

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * SupervisorJob keeps a failure in one collector from cancelling the others; onDestroy cancels
     * the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private lateinit var singleDeviceListener: DeviceListener
    private var playerJob: Job? = null
    private  var webServer: CastWebServer? = null

    /**
     * If a server already exists, is started and its thread is alive, this returns at once;
     * otherwise it launches startCastWebServer on the IO scope and stores the result when that
     * call returns.
     */
    fun startWebServer(service: BackgroundService){

        // Skip starting when the server socket is open and its thread is running
        if (webServer != null && webServer!!.wasStarted()) {
            val isStarted = webServer?.isAlive ?: false
            if (isStarted) {
                return
            }
        }

        scope.launch {
             webServer = startCastWebServer(service,this@BackgroundService)
        }
    }

    override fun onCreate() {
        super.onCreate()
        playerServiceHelper = PlayerServiceHelper()
        // The shared listener is attached only if a device is connected at creation time; with no
        // device, addListener is skipped.
        singleDeviceListener = DeviceListener.single.also { CastSessionHolder.connectedDevice?.addListener(it) }

        startWebServer(this)


        scope.launch {

            launch {
                singleDeviceListener.events.collectLatest {
                    when (it) {
                        is DeviceEvent.DeviceDisconnected -> {
                            AppLogger.log("BackgroundService: DeviceDisconnected")
                            try {
                                // Only a disconnect whose IP matches the current session's device
                                // ends the service; events from other devices are ignored.
                                if (CastSessionHolder.connectedDevice?.ipAddress == it.device?.ipAddress) {
                                    CastSessionHolder.reset()
                                    getPlayerServiceHelper().removeNotification(this@BackgroundService)
                                    stopSelf()
                                }
                            }catch (e: Exception){
                                e.printStackTrace()
                            }


                        }

                        else -> {}
                    }
                }
            }

            // The job is kept so MediaStopped can cancel it before removing the notification, so
            // that a later player state cannot post the notification again.
            playerJob =  launch {

                CastSessionHolder.playerStateFlow.collectLatest { state ->
                    if (!isActive) return@collectLatest
                    // No update is made while the playlist is empty or while the player is
                    // buffering.
                    if (state.playlist.isNotEmpty() && state.isBuffering==false){
                        getPlayerServiceHelper().updateNotification(this@BackgroundService,state.isPlaying)

                    }


                }
            }

            launch {

                CastSessionHolder.mediaStateFlow.collectLatest { state ->
                    AppLogger.log("BackgroundService: Service media state = $state")
                    when(state){
                        MediaState.MediaStopped -> {
                            playerJob?.cancel()
                            getPlayerServiceHelper().removeNotification(this@BackgroundService)
                            stopSelf()
                            // This cancels the enclosing media-state collector, so no later states
                            // are handled once the service is stopping.
                            cancel()

                        }else ->{

                         }
                    }
                }
            }

        }
    }

    override fun onDestroy() {
        // Errors here are swallowed so that super.onDestroy and the running flag reset below still
        // happen.
        try {
            scope.cancel()
            getPlayerServiceHelper().removeNotification(this)
        }catch (e:Exception){

        }

        super.onDestroy()
        ServiceState.running = false
        AppLogger.log("BackgroundService: Service Destroyed")
    }

    companion object{
        const val initialValue = 0
    }

    /**
     * Each action string is matched exactly; a null intent or an unknown action only falls through
     * to the base class, whose return value sets the restart behavior.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "VIDEO_CATING_STARTED_NOTIFICATION" -> {
                AppLogger.log("BackgroundService: Service Event VIDEO_CASTING_STARTED_NOTIFICATION ")
                // The title comes from the videoTitle extra and defaults to empty, and the device
                // name defaults to Unknown; the last argument is true here and false for photos.
                getPlayerServiceHelper().showNotification(this, intent?.extras?.getString("videoTitle", "") ?: "",CastSessionHolder.connectedDevice?.friendlyName ?: "Unknown",true)
            }
            "PHOTO_CATING_STARTED_NOTIFICATION" -> {

                AppLogger.log("BackgroundService: Service Event PHOTO_CASTING_STARTED_NOTIFICATION ")
                getPlayerServiceHelper().showNotification(this, intent?.extras?.getString("videoTitle", "") ?: "",CastSessionHolder.connectedDevice?.friendlyName ?: "Unknown",false)
            }
            "START_WEB_SERVER" -> {

                AppLogger.log("BackgroundService: Service Event START_WEB_SERVER ")
                startWebServer(this)
            }
            "STOP_CLICKED" -> {

                AppLogger.log("BackgroundService: Service Event STOP_CLICKED")
                // The Stop action is dispatched after the stop request, which only asks the system
                // to stop the service, so the session still receives it.
                stopSelf()
                stopService(intent)
                CastSessionHolder.dispatch(PlayerAction.Stop)


            }
            "PLAY_PAUSE_CLICKED_FROM_NOTIFICATION" -> {

                AppLogger.log("BackgroundService: Service Event PLAY_PAUSE_CLICKED_FROM_NOTIFICATION ")
                CastSessionHolder.dispatch(PlayerAction.PlayPause)

            }
            "ACTIVITY_FINISHED" -> {

                AppLogger.log("BackgroundService: Service Event ACTIVITY_FINISHED ")
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }


}
