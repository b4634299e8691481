package devices

import com.connectsdk.device.ConnectableDevice

/** A TV that discovery found. */
data class DeviceItem(val device: ConnectableDevice) {
    /**
     * Read from the device on every access rather than stored in the item.
     */
    val name: String get() = device.friendlyName
}
