/*
 * Exit screen that shows a large native ad and sends taps on to the casting or mirroring flows.
 * onCreate inflates the layout, asks NativeAdLoader for the ad, registers the
 * notification-permission and settings launchers, and then attaches the click handlers, most of
 * which receive this activity. requestNotificationPermission either requests POST_NOTIFICATIONS or
 * goes straight to openNextScreen. openNextScreen picks the video, audio or photo screen from the
 * two selection flags. onMirrorClick checks the network state and then either opens browser
 * mirroring or shows an ad through AdManager.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import callbacks.NotificationPermissionCallback
import callbacks.SettingsResultCallback
import base.BaseActivity
import databinding.ExitBinding
import handlers.ExitSixthClickListener
import listeners.ExitFifthClickListener
import listeners.ExitFourthClickListener
import listeners.ExitSecondClickListener
import listeners.ExitThirdClickListener
import ads.NativeAdLoader
import screens.ExitAdLoadCallback
import screens.WifiMirrorAdCallback
import utils.AdManager
import utils.AppUtils.hasNotificationPermission
import utils.AppUtils.showToast
import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity

class ExitActivity : BaseActivity() {

    /**
     * These flags choose the target of openNextScreen: video wins when both are true, and with
     * neither set the photo screen opens.
     */
    var videoSelected = false
    var audioSelected = false
    lateinit var binding: ExitBinding
    lateinit var notificationLauncher: ActivityResultLauncher<String>
    lateinit var settingsLauncher: ActivityResultLauncher<Intent>

    override fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); older versions
        // need no request, so the next screen opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationAllowed = appContext().hasNotificationPermission()

            if (notificationAllowed) {
                openNextScreen()
            } else {
                // The answer is delivered to the NotificationPermissionCallback registered in
                // onCreate; the launcher is lateinit, so this call must not run before onCreate.
                notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            openNextScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ExitBinding.inflate(layoutInflater)
        setContentView(binding.root)

        NativeAdLoader.showNative(binding.root,appContext(),nativeAdHelper, "ExitPageNativeEnable", "ExitScreenNative", "native_large")

        // AndroidX requires launchers to be registered before the activity is started, which is
        // why both are created here and not at click time.
        notificationLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            NotificationPermissionCallback(1, this)
        )
        settingsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            SettingsResultCallback(4, this)
        )

        binding.thirdLayout.setOnClickListener {
            onMirrorClick()
        }
        binding.firstLabel.setOnClickListener(ExitSecondClickListener(1, this))
        binding.adsWidget.setOnClickListener(ExitThirdClickListener(4, this))
        binding.firstLayout.setOnClickListener(ExitFourthClickListener(this, 4))
        binding.contentLayout.setOnClickListener(ExitFifthClickListener(this, 4))
        binding.secondLayout.setOnClickListener(ExitSixthClickListener(4, this))
    }

    fun loadExitAd() {
        AdManager.instance.loadAd(appContext(), ExitAdLoadCallback(this))
    }

    fun onMirrorClick() {
        // Wi-Fi is checked first, so with no Wi-Fi only the toast appears and neither mirroring
        // nor the ad is reached.
        if (networkState().isWifiDisconnected()) {
            appContext().showToast("Please connect to wifi")
        } else {
            if (networkState().isMirroringAvailable()) {
                startActivity(Intent(appContext(), BrowserMirroringActivity::class.java))
            } else {
                // When mirroring is not available, an ad is shown instead and WifiMirrorAdCallback
                // receives this activity.
                AdManager.instance.showAd(appContext(), WifiMirrorAdCallback(this))
            }
        }
    }

    fun openNextScreen() {
        // Every target gets the same three extras: casting on, and both mirroring modes off.
        if (videoSelected) {
            val intent = Intent(appContext(), VideoActivity::class.java)
                .putExtra("isCasting", true)
                .putExtra("isMirroring", false)
                .putExtra("isBrowserMirroring", false)
            startActivity(intent)
        } else if (audioSelected) {
            val intent = Intent(appContext(), AudioActivity::class.java)
                .putExtra("isCasting", true)
                .putExtra("isMirroring", false)
                .putExtra("isBrowserMirroring", false)
            startActivity(intent)
        } else {
            val intent = Intent(appContext(), PhotoActivity::class.java)
                .putExtra("isCasting", true)
                .putExtra("isMirroring", false)
                .putExtra("isBrowserMirroring", false)
            startActivity(intent)
        }
    }

    companion object {
        const val NO_RESULT = 0
    }
}
