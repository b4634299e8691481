package base

import ads.AdsManager
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ProgressDialogController
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.MirroringService
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.ServiceMessage
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.TutorialsActivity
import locale.AppSettingsHolder
import locale.LocaleContextWrapper
import network.WifiHelper
import utils.AppUtils.hasNotificationPermission
import utils.AppUtils.showToast

/** The activity every screen of the app is built on. */
open class BaseActivity : AppCompatActivity() {

    companion object {
        /** Whether the connected TV casts media (true) or mirrors the screen (false). */
        @JvmStatic
        var isWhichWork = false
    }

    private val notificationRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    val appContext: Context get() = applicationContext
    val appPreferences get() = viewModel()
    val connectionChecker get() = WifiHelper(this)
    val coroutineScope get() = lifecycleScope
    val serviceMessageFlow get() = MirroringService.messages
    val adsController: ProgressDialogController? get() = AdsManager.loadingDialogController
    val adManager get() = adsController
    val nativeAdHelper get() = adsController
    val networkListener: (Boolean) -> Unit = { if (it) onWifiConnected() else showWifiToast() }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this) { handleBackPressed() }
    }

    open fun handleBackPressed() = finish()

    fun currentActivity(): BaseActivity = this
    fun hostActivity() = currentActivity()
    fun activityContext() = currentActivity()
    fun currentContext() = currentActivity()
    fun appContext() = appContext
    fun isFinishingOrDestroyed() = isFinishing || isDestroyed
    fun viewModel() = AppSettingsHolder(appContext)
    fun networkState() = connectionChecker
    fun wifiHelper() = connectionChecker
    fun castState() = CastSessionHolder

    open fun onWifiConnected() {}

    open fun showWifiToast() = showToast(getString(R.string.check_your_wifi_connection))

    open fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()) {
            notificationRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    open fun onServiceMessage(serviceMessage: ServiceMessage) {}

    fun open(screen: Class<out Activity>) = startActivity(Intent(this, screen))

    /** The onboarding pages of [listType], as settings and the mirroring screens show them. */
    fun openTutorials(listType: Int) = startActivity(
        Intent(this, TutorialsActivity::class.java).putExtra("ListType", listType).putExtra("TutorialsFrom", "Setting")
    )

    fun openLink(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    fun sendFeedBack(activity: Activity) = activity.startActivity(
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + activity.getString(R.string.feedback))
    )

    fun shareApp(activity: Activity) = activity.startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, STORE_PAGE + activity.packageName), null
        )
    )
}

const val STORE_PAGE = "https://play.google.com/store/apps/details?id="
const val MAKER_PAGE = "https://play.google.com/store/apps/developer?id=Zenrevo"
