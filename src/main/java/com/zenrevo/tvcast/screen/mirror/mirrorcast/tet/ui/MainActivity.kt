/*
 * Drives the main menu screen. onCreate inflates the layout, initialises BaseApp, hides the
 * premium button when isSubscribed() is true, loads an interstitial, and collects
 * ServerState.state so the connect button and status texts follow the foreground service. Most
 * buttons share one gate. Non-subscribers go to PurchaseActivity with whereToShowBack=1.
 * Subscribers go through showInterstitialAfterBackPressed, whose first lambda opens the button's
 * destination and whose second opens ExitActivity if the activity is still alive. Back press
 * builds the exit dialog by hand and calls finishAffinity on exit. onResume can reopen
 * ScreenCastingActivity for a running mirror session.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui

import ads.BaseInterAdmob
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import base.BaseNetworkActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.BaseApp
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.ServerState
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ExitActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.PurchaseActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ScreenCastingActivity
import databinding.ActivityMainBinding
import helpers.DialogHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import utils.DeviceInfo
import utils.ExitDialogManager
import utils.SettingsDialogs
import utils.ToastUtils
import views.ViewFinder

class MainActivity : BaseNetworkActivity() {

    companion object{
        @JvmField
        val initialState = 0
    }
    /**
     * These launchers are registered as property initialisers, so registration happens during
     * construction, before the activity is started, as registerForActivityResult requires.
     */
    val overlayPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    init {
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    }

    lateinit var dialogHelper: DialogHelper
    /**
     * Runs when the user returns from the app details screen opened by openAppSettings. It only
     * rechecks Wi-Fi and shows a toast if wifiHelper still reports no connection.
     */
    val appSettingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (wifiHelper().isWifiConnected().not()) {
            ToastUtils.showToast(ToastUtils, this, getString(R.string.check_your_wifi_connection))
        }
    }

    lateinit var binding: ActivityMainBinding

    val mediaPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        (BaseApp.appContext as BaseApp).apply {
            initComponents()
            initServices()
        }

        // The button is only hidden here; nothing in this class shows it again during the
        // activity's life.
        if (premiumManager().isSubscribed()) {
            binding.premiumButton.visibility = View.GONE
        }
        // Loading begins at create time, before any button can ask for an interstitial.
        BaseInterAdmob.load(currentActivity(), adCallback)

        // lifecycleScope cancels this collection when the activity is destroyed. The emitted value
        // is ignored: after a 100 ms delay updateCastingUi rereads
        // ServerState.isForegroundServiceRunning().
        lifecycleScope.launch {
            ServerState.state.collect {
                delay(100)
                updateCastingUi()
            }
        }

        binding.apply {
            settingsButton.setOnClickListener {
                // Non-subscribers never see the interstitial path; they go straight to the
                // purchase screen unless the activity is finishing or destroyed.
                if (!premiumManager().isSubscribed()) {
                    if (!this@MainActivity.isFinishingOrDestroyed()) {
                        startActivity(
                            Intent(
                                this@MainActivity, PurchaseActivity::class.java
                            ).putExtra("whereToShowBack", 1)
                        )
                    }
                } else {
                    // The threshold falls back to 5 both when configPrefs() is null and when the
                    // key is absent. For example, a stored interBackPress of 3 passes 3, and no
                    // prefs passes 5.
                    AdsShow().showInterstitialAfterBackPressed(this@MainActivity, configPrefs()?.getInt("interBackPress", 5) ?: 5, {
                        startActivity(
                            Intent(
                                this@MainActivity, SettingsActivity::class.java
                            )
                        )
                        this@MainActivity.isFinishingOrDestroyed()
                        return@showInterstitialAfterBackPressed
                    }, {
                            if (!this@MainActivity.isFinishingOrDestroyed()) {
                                startActivity(
                                    Intent(
                                        this@MainActivity, ExitActivity::class.java
                                    )
                                )
                            }
                    })
                }

            }

            premiumButton.setOnClickListener {
                if (!premiumManager().isSubscribed()) {
                    if (!isFinishingOrDestroyed()) {
                        startActivity(
                            Intent(this@MainActivity, PurchaseActivity::class.java).putExtra(
                                "whereToShowBack", 1
                            )
                        )
                    }
                } else {
                    AdsShow().showInterstitialAfterBackPressed(this@MainActivity, configPrefs()?.getInt("interBackPress", 5) ?: 5, {
                        startActivity(Intent(this@MainActivity, MoreAppsActivity::class.java))
                        this@MainActivity.isFinishingOrDestroyed()
                        return@showInterstitialAfterBackPressed
                    }, {
                            if (!this@MainActivity.isFinishingOrDestroyed()) {
                                startActivity(Intent(this@MainActivity, ExitActivity::class.java))
                            }
                    })
                }
            }

            languageButton.setOnClickListener {
                if (!premiumManager().isSubscribed()) {
                    if (!isFinishingOrDestroyed()) {
                        startActivity(
                            Intent(this@MainActivity, PurchaseActivity::class.java).putExtra(
                                "whereToShowBack", 1
                            )
                        )
                    }
                } else {
                    AdsShow().showInterstitialAfterBackPressed(this@MainActivity, configPrefs()?.getInt("interBackPress", 5) ?: 5, {
                        startActivity(
                            Intent(this@MainActivity, NewLanguageActivity::class.java).putExtra(
                                "isFirst", false
                            )
                        )
                        this@MainActivity.isFinishingOrDestroyed()
                        return@showInterstitialAfterBackPressed
                    }, {
                            if (!this@MainActivity.isFinishingOrDestroyed()) {
                                startActivity(
                                    Intent(this@MainActivity, ExitActivity::class.java)
                                )
                            }
                    })
                }
            }

            connectButton.setOnClickListener {
                // Runs the screen-cast handler below with the same subscription, interstitial and
                // Wi-Fi gating, whether updateCastingUi has labelled this button Connect or
                // Disconnect.
                screenCastButton.performClick()
            }

            mediaCastButton.setOnClickListener {
                // Unlike the other buttons, there is no subscription check here; the interstitial
                // call is wrapped in checkClicked instead.
                checkClicked {
                    AdsShow().showInterstitialAfterBackPressed(this@MainActivity, configPrefs()?.getInt("interBackPress", 5) ?: 5, {
                        startActivity(Intent(this@MainActivity, ExitActivity::class.java))
                        this@MainActivity.isFinishingOrDestroyed()
                        return@showInterstitialAfterBackPressed
                    }, {
                        if (!this@MainActivity.isFinishingOrDestroyed()) {
                            startActivity(Intent(this@MainActivity, ExitActivity::class.java))
                        }
                    })
                }

            }

            wifiButton.setOnClickListener {
                if (!premiumManager().isSubscribed()) {
                    if (!isFinishingOrDestroyed()) {
                        startActivity(
                            Intent(this@MainActivity, PurchaseActivity::class.java).putExtra(
                                "whereToShowBack", 1
                            )
                        )
                    }
                } else {
                    AdsShow().showInterstitialAfterBackPressed(this@MainActivity, configPrefs()?.getInt("interBackPress", 5) ?: 5, {
                        openWifiSettings()
                        this@MainActivity.isFinishingOrDestroyed()
                        return@showInterstitialAfterBackPressed
                    }, {
                        if (!this@MainActivity.isFinishingOrDestroyed()) {
                            startActivity(Intent(this@MainActivity, ExitActivity::class.java))
                        }
                    })
                }

            }
            screenCastButton.setOnClickListener {
                if (!premiumManager().isSubscribed()) {
                    if (!isFinishingOrDestroyed()) {
                        startActivity(
                            Intent(this@MainActivity, PurchaseActivity::class.java).putExtra(
                                "whereToShowBack", 1
                            )
                        )
                    }
                } else {
                    AdsShow().showInterstitialAfterBackPressed(this@MainActivity, configPrefs()?.getInt("interBackPress", 5) ?: 5, {
                        // The Wi-Fi check happens inside the first lambda, so it runs after the
                        // interstitial step rather than before it.
                        if (wifiHelper().isWifiConnected()) {
                            // On success the device type is stored in BaseActivity.isWhichWork,
                            // and the two extras are always opposites. For example,
                            // isCastingDevice=true gives isCasting=true and isMirroring=false.
                            // When isSuccess is false, nothing is opened.
                            checkAndStartService(this@MainActivity) { isSuccess, isCastingDevice ->
                                if (isSuccess) {
                                    BaseActivity.isWhichWork = isCastingDevice
                                    startActivity(
                                        Intent(
                                            this@MainActivity, ScreenCastingActivity::class.java
                                        ).putExtra("isCasting", isCastingDevice)
                                            .putExtra("isMirroring", isCastingDevice.not())
                                    )

                                }
                            }
                        } else {
                            ToastUtils.showToast(ToastUtils, this@MainActivity, getString(R.string.check_your_wifi_connection))
                        }
                        this@MainActivity.isFinishingOrDestroyed()
                        return@showInterstitialAfterBackPressed
                    }, {
                            if (!this@MainActivity.isFinishingOrDestroyed()) {
                                startActivity(Intent(this@MainActivity, ExitActivity::class.java))
                            }
                    })
                }

            }
            feedbackButton.setOnClickListener {
                sendFeedBack(this@MainActivity)
            }

            shareButton.setOnClickListener {
                shareApp(this@MainActivity)
            }
        }
    }

    /**
     * Read and then cleared in onResume, so each time it is set it triggers at most one mirroring
     * check.
     */
    var shouldCheckCasting = false

    /**
     * The dialog is created only after every required view is found. If any is absent, the method
     * throws instead of showing a partial dialog.
     */
    override fun handleBackPressed() {
        val dialogManager = ExitDialogManager.getInstance()
        val activity = currentActivity()
        val listener = object : ExitDialogManager.OnExitListener {
            override fun onExit() {
                finishAffinity()
            }
        }
        // The exit dialog is built by hand from its layout; each required view is checked in
        // turn before the dialog is created.
        val view = activity.layoutInflater.inflate(R.layout.dialog_exit, null, false)
        // The inflated root must be a ConstraintLayout, otherwise this cast throws
        // ClassCastException before any view lookup.
        val layout = view as ConstraintLayout
        // Id of the first required view that was not found in the dialog layout
        var missingId = R.id.tvExitCancel
        // missingId advances one step each time a view is found, so when a lookup fails it names
        // that view. For example, if tvExit is absent, missingId stays R.id.tvExit and the
        // exception below reports its resource name.
        val cancelView = ViewFinder.findChildViewById(view, R.id.tvExitCancel) as AppCompatTextView?
        if (cancelView != null) {
            missingId = R.id.tvExit
            val exitView = ViewFinder.findChildViewById(view, R.id.tvExit) as AppCompatTextView?
            if (exitView != null) {
                missingId = R.id.tvExitTitle
                if ((ViewFinder.findChildViewById(view, R.id.tvExitTitle) as AppCompatTextView?) != null) {
                    missingId = R.id.tvExitMessage
                    if ((ViewFinder.findChildViewById(view, R.id.tvExitMessage) as AppCompatTextView?) != null) {
                        // The dialog is kept on the ExitDialogManager singleton, and both click
                        // listeners dismiss that same stored instance.
                        dialogManager.dialog = ExitDialogManager.createDialog(activity, layout)
                        cancelView.setOnClickListener {
                            dialogManager.dialog?.dismiss()
                        }
                        exitView.setOnClickListener {
                            dialogManager.dialog?.dismiss()
                            // The dialog is dismissed first, then finishAffinity finishes this
                            // activity and those below it in the task that share its affinity.
                            listener.onExit()
                        }
                        dialogManager.dialog?.show()
                        return
                    }
                }
            }
        }
        // Reached only when one of the four lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The UI is derived solely from isForegroundServiceRunning(). When it is true, the button
     * reads Disconnect on a green background and the device name comes from
     * DeviceInfo.connectedDeviceName. Otherwise the button is gray with Connect, and the texts
     * show not_connected and status.
     */
    fun updateCastingUi() {
        val isForegroundServiceRunning = ServerState.isForegroundServiceRunning()

        if (isForegroundServiceRunning) {
            binding.connectButton.apply {
                setText(R.string.disconnect)
                setBackgroundResource(R.drawable.bg_green)
                setTextColor(currentActivity().getColor(R.color.green_3))
            }

            val deviceName = DeviceInfo.connectedDeviceName
            binding.deviceNameText.text = deviceName
            binding.statusText.setText(R.string.connected_with)
        } else {
            binding.connectButton.apply {
                setText(R.string.connect)
                setBackgroundResource(R.drawable.bg_gray)
                setTextColor(currentActivity().getColor(R.color.disconnect))
            }
            binding.deviceNameText.setText(R.string.not_connected)
            binding.statusText.setText(R.string.status)
        }
    }

    /**
     * Refreshes the casting UI whenever the base network activity reports Wi-Fi as connected.
     */
    override fun onWifiConnected() {
        binding.apply {
            updateCastingUi()
        }
    }

    /**
     * Uses a literal message rather than the check_your_wifi_connection string resource used
     * elsewhere in this class.
     */
    override fun showWifiToast() {
        binding.apply {
            ToastUtils.showToast(ToastUtils, currentActivity(), "check your wifi connection")
        }
    }

    /**
     * The system Wi-Fi settings open only if the dialog calls onAction. They are started with
     * plain startActivity, so no result callback runs on return.
     */
    fun openWifiSettings() {
        SettingsDialogs.getInstance().showWifiDialog(currentActivity(), object : SettingsDialogs.OnActionListener {
            override fun onAction() {
                Intent(Settings.ACTION_WIFI_SETTINGS).also {
                    startActivity(it)
                }
            }
        })
    }

    /**
     * Launching through appSettingsLauncher means the Wi-Fi recheck runs when the user comes back.
     * The package: URI targets this app's own details page. Any exception, such as no activity
     * able to handle the intent, is swallowed, so the action then does nothing.
     */
    fun openAppSettings() {
        SettingsDialogs.getInstance().showPermissionDialog(currentActivity(), object : SettingsDialogs.OnActionListener {
            override fun onAction() {
                try {
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + currentActivity().packageName)
                    )
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    appSettingsLauncher.launch(intent)
                } catch (_: Exception) {
                }
            }
        })
    }

    /**
     * There are three outcomes. If isDisconnected() is true, a toast is shown. Otherwise, if
     * isWifiConnected() is true, BrowserMirroringActivity opens. If neither holds, the Wi-Fi
     * settings dialog is shown.
     */
    fun onMirrorClicked() {
        if (wifiHelper().isDisconnected()) {
            ToastUtils.showToast(ToastUtils, currentActivity(), "Please connect to wifi")
        } else {
            if (wifiHelper().isWifiConnected()) {
                currentActivity().startActivity(Intent(currentActivity(), BrowserMirroringActivity::class.java))
            } else {
                openWifiSettings()
            }
        }

    }

    /**
     * The guard covers an onResume before binding is assigned. shouldCheckCasting is cleared
     * whether or not ScreenCastingActivity was started, and any exception thrown during the check
     * is silently dropped.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (::binding.isInitialized.not()) {
                return
            }
            if (shouldCheckCasting && ServerState.isMirroringRunning(currentActivity())) {
                startActivity(
                    Intent(currentActivity(), ScreenCastingActivity::class.java).putExtra("isCasting", false)
                        .putExtra("isMirroring", true)
                )
            }
            shouldCheckCasting = false
        } catch (_: Exception) {
        }
    }

}
