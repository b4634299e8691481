/*
 * NetworkMonitor's callbacks post true or false into NetworkStatusHolder's LiveData, which
 * lifecycle owners observe. WifiHelper answers current-state questions by asking
 * ConnectivityManager directly on each call.
 */
package network

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.MirroringState
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/** Reports the Wi-Fi network coming and going to NetworkStatusHolder. */
class NetworkMonitor(context: Context) : ConnectivityManager.NetworkCallback() {
    val connectivityManager: ConnectivityManager = context.getSystemService(ConnectivityManager::class.java)

    override fun onAvailable(network: Network) = NetworkStatusHolder.updateConnection(true)

    override fun onLost(network: Network) = NetworkStatusHolder.updateConnection(false)
}

object NetworkStatusHolder {
    private val connected = MutableLiveData<Boolean>()

    /**
     * This is null until the first callback posts a value. postValue lands later on the main
     * thread, so a read right after updateConnection may still see the old value.
     */
    val isConnected: Boolean? get() = connected.value

    fun updateConnection(isConnected: Boolean) = connected.postValue(isConnected)

    /** [listener] hears each change while [owner] is started. */
    fun register(owner: LifecycleOwner, listener: (Boolean) -> Unit) = connected.observe(owner) { listener(it) }
}

class WifiHelper(private val context: Context) {
    private val connectivity get() = context.getSystemService(ConnectivityManager::class.java)

    /**
     * True only when the active network has Wi-Fi transport; no active network or no capabilities
     * gives false.
     */
    fun isWifiConnected() =
        connectivity.getNetworkCapabilities(connectivity.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    fun isWifiDisconnected() = !isWifiConnected()

    /** No network at all. */
    fun isDisconnected() = connectivity.activeNetwork == null

    fun isOnline() = isWifiConnected()

    /** Browser mirroring already runs. */
    fun isMirroringAvailable() = MirroringState.isActive

    /** This device's address on the Wi-Fi network. */
    @Suppress("DEPRECATION")
    fun wifiAddress(): String {
        val ip = context.getSystemService(WifiManager::class.java).connectionInfo.ipAddress
        // ipAddress holds the first octet in its lowest byte, so shifting by 8, 16 and 24 reads
        // the rest in order. For example, 0x0201A8C0 becomes 192.168.1.2.
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
    }
}
