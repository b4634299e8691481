// Stand-in for Connect SDK's discovery, which is not served here: the network is a list of TVs
// that a test adds, and each listener hears of every TV on it.
package com.connectsdk.discovery

import com.connectsdk.device.ConnectableDevice
import java.util.concurrent.CopyOnWriteArrayList

interface DiscoveryManagerListener {
    fun onDeviceAdded(device: ConnectableDevice)
    fun onDeviceRemoved(device: ConnectableDevice)
}

object DiscoveryManager {
    private val devices = CopyOnWriteArrayList<ConnectableDevice>()
    private val listeners = CopyOnWriteArrayList<DiscoveryManagerListener>()

    fun addListener(listener: DiscoveryManagerListener) {
        listeners.add(listener)
        devices.forEach(listener::onDeviceAdded)
    }

    fun removeListener(listener: DiscoveryManagerListener) = listeners.remove(listener)

    /** A TV joins the network. */
    fun addDevice(device: ConnectableDevice) {
        devices.add(device)
        listeners.forEach { it.onDeviceAdded(device) }
    }

    /** A TV leaves the network. */
    fun removeDevice(device: ConnectableDevice) {
        devices.remove(device)
        listeners.forEach { it.onDeviceRemoved(device) }
    }
}
