// Stand-in for Connect SDK's TV device, which is not served here (and a TV is a device): it keeps
// the state a TV would keep and calls its listeners as a TV that connects or leaves would.
package com.connectsdk.device

import java.util.concurrent.CopyOnWriteArrayList

interface ConnectableDeviceListener {
    fun onDeviceReady(device: ConnectableDevice)
    fun onDeviceDisconnected(device: ConnectableDevice)
}

class ConnectableDevice(val ipAddress: String, val friendlyName: String, private val capabilities: Set<String> = emptySet()) {
    private val listeners = CopyOnWriteArrayList<ConnectableDeviceListener>()
    private var connected = false
    var mediaUrl: String? = null
        private set
    var isPlaying = false
        private set

    fun hasCapability(capability: String) = capability in capabilities
    fun isConnected() = connected
    fun addListener(listener: ConnectableDeviceListener) = listeners.addIfAbsent(listener)
    fun removeListener(listener: ConnectableDeviceListener) = listeners.remove(listener)

    fun connect() {
        // Connects and calls onDeviceReady at once, on the caller's thread, unlike Connect SDK,
        // which connects through its services.
        connected = true
        listeners.forEach { it.onDeviceReady(this) }
    }

    fun disconnect() {
        connected = false
        stop()
        listeners.forEach { it.onDeviceDisconnected(this) }
    }

    fun playMedia(url: String) {
        mediaUrl = url
        isPlaying = true
    }

    fun play() {
        isPlaying = mediaUrl != null
    }

    fun pause() {
        isPlaying = false
    }

    fun stop() {
        mediaUrl = null
        isPlaying = false
    }

    companion object {
        const val PLAY_VIDEO = "MediaPlayer.Play.Video"
    }
}
