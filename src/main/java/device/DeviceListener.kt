package device

import com.connectsdk.device.ConnectableDevice
import com.connectsdk.device.ConnectableDeviceListener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

sealed class DeviceEvent {
    data class DeviceReady(val device: ConnectableDevice?) : DeviceEvent()
    data class DeviceDisconnected(val device: ConnectableDevice?) : DeviceEvent()
}

/** Hears a TV connect and leave, as [events]. */
class DeviceListener : ConnectableDeviceListener {
    /**
     * There is no replay and room for 8 unread events, and tryEmit never suspends. With no
     * collector, events are dropped. Once 8 events are waiting, tryEmit fails and the new event is
     * lost.
     */
    private val flow = MutableSharedFlow<DeviceEvent>(extraBufferCapacity = 8)
    val events: Flow<DeviceEvent> = flow

    override fun onDeviceReady(device: ConnectableDevice) {
        flow.tryEmit(DeviceEvent.DeviceReady(device))
    }

    override fun onDeviceDisconnected(device: ConnectableDevice) {
        flow.tryEmit(DeviceEvent.DeviceDisconnected(device))
    }

    companion object {
        /** The one listener of the app: every TV connected through DeviceManager reports to it. */
        val single = DeviceListener()
    }
}
