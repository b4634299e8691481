/*
 * Keeps a live list of TVs reported by the shared discovery manager, plus a flag for the search
 * window. Construction registers this model as a listener and starts a timer in the model's scope.
 * Callbacks then rewrite the list until onCleared unregisters the model.
 */
package viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.connectsdk.discovery.DiscoveryManagerListener
import devices.DeviceItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The TVs discovery finds; it searches for DISCOVERY_MILLIS. */
class DeviceViewModel : ViewModel(), DiscoveryManagerListener {
    private val found = MutableStateFlow<List<DeviceItem>>(emptyList())
    val devices: StateFlow<List<DeviceItem>> = found
    private val discovering = MutableStateFlow(true)
    val isDiscovering: StateFlow<Boolean> = discovering

    init {
        DiscoveryManager.addListener(this)
        viewModelScope.launch {
            delay(DISCOVERY_MILLIS)
            discovering.value = false
        }
    }

    /**
     * Appends without checking for duplicates, so a device reported twice is listed twice.
     */
    override fun onDeviceAdded(device: ConnectableDevice) = found.update { it + DeviceItem(device) }

    /**
     * Drops every entry wrapping this device, compared with equals.
     */
    override fun onDeviceRemoved(device: ConnectableDevice) = found.update { list -> list.filter { it.device != device } }

    override fun onCleared() {
        DiscoveryManager.removeListener(this)
    }

    companion object {
        const val DISCOVERY_MILLIS = 10_000L
    }
}
