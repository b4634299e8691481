package managers

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import device.DeviceListener
import devices.DeviceItem

class DeviceManager {
    /** Connects the TV of [item], [listener] hearing it; once it is ready it is the session's TV. */
    suspend fun connect(item: DeviceItem, listener: DeviceListener) {
        item.device.addListener(listener)
        item.device.connect()
        // Only a device still connected after connect() returns becomes the session's TV;
        // otherwise nothing changes.
        if (item.device.isConnected()) CastSessionHolder.connectedDevice = item.device
    }
}
