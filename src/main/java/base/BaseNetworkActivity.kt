package base

import ads.BaseInterAdmob
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.SystemClock
import com.connectsdk.device.ConnectableDevice
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.BackgroundService
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.DeviceConnectionActivity
import network.NetworkStatusHolder
import startup.CONFIG_PREFS
import utils.ProductPurchaseHelper

/** The base of the main screen: premium state, Wi-Fi changes, the casting service. */
open class BaseNetworkActivity : BaseActivity() {

    val adCallback: BaseInterAdmob.Callback = BaseInterAdmob.Callback {}
    private var lastClick = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NetworkStatusHolder.register(this, networkListener)
    }

    fun premiumManager() = ProductPurchaseHelper

    fun configPrefs(): SharedPreferences? = getSharedPreferences(CONFIG_PREFS, MODE_PRIVATE)

    /** Runs [block] unless another click ran one in the last second. */
    fun checkClicked(block: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < 1000) return
        lastClick = now
        block()
    }

    /**
     * Starts the casting service once a TV is connected and tells [onResult] whether that TV plays
     * media; with no TV it opens the device list instead.
     */
    fun checkAndStartService(activity: Activity, onResult: (isSuccess: Boolean, isCastingDevice: Boolean) -> Unit) {
        val device = CastSessionHolder.connectedDevice
        if (device == null || !device.isConnected()) {
            activity.startActivity(Intent(activity, DeviceConnectionActivity::class.java))
            return onResult(false, false)
        }
        activity.startService(Intent(activity, BackgroundService::class.java))
        onResult(true, device.hasCapability(ConnectableDevice.PLAY_VIDEO))
    }
}
