/*
 * Entry screen for screen mirroring. It shows a native ad and wires the option buttons to their
 * handlers. On every resume it checks whether system mirroring is active, and if so it hands over
 * to ScreenCastingActivity and closes itself. openCastSettings opens the system cast settings,
 * falling back to the wireless display settings when no activity handles the cast action.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import handlers.MirroringClickListener
import handlers.MirroringTopClickListener

import databinding.MirroringScreenBinding

import handlers.MirroringBottomListener
import handlers.MirroringSecondClickListener

import base.BaseActivity
import handlers.MirroringCastListener

import utils.Analytics

import android.content.Intent
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.HomeActivity

import ads.NativeAdLoader

class ZenreVoActivity : BaseActivity() {

    lateinit var binding: MirroringScreenBinding

    /**
     * Read from the intent extras in onCreate and passed on to ScreenCastingActivity once
     * mirroring starts.
     */
    var isCasting: Boolean = false

    /**
     * When no activity resolves the cast settings action, it tries the wireless display settings
     * action instead. Any exception, including one from that fallback, is swallowed, so nothing
     * opens and nothing is reported.
     */
    fun openCastSettings() {
        try {
            val intent = Intent("android.settings.CAST_SETTINGS")
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                startActivity(Intent("android.settings.WIFI_DISPLAY_SETTINGS"))
            }
        } catch (e: Exception) {

        }
    }

    override fun handleBackPressed() {
        // Logged on every back press, before the extras are examined.
        Analytics.logEvent("main_screen_mirroring_back")
        val bundle = intent.extras
        if (bundle != null) {
            val isFromWelcome = bundle.getBoolean("isFromWelcome")
            // Coming from the welcome flow opens Home in place of this screen. All other paths
            // finish.
            if (isFromWelcome) {
                startActivity(Intent(currentActivity(), HomeActivity::class.java))
                finish()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MirroringScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.logScreen("screen_mirroring_screen", "ZenreVoActivity")

        NativeAdLoader.loadNative(
            binding.adsWidget,
            currentActivity(),
            adManager,
            "ZenreVoPageNativeEnable", "ZenreVoNative",
            "native_split_bottom_cta"
        )

        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }

        // With no extras, isCasting stays false.
        intent.extras?.let { bundle ->
            isCasting = bundle.getBoolean("isCasting", false)
            bundle.getBoolean("isMirroring", false)
            bundle.getBoolean("isBrowserMirror", false)
        }

        binding.mirroringButton.setOnClickListener(MirroringClickListener(7, this))
        binding.secondOption.setOnClickListener(MirroringSecondClickListener(7, this))
        binding.topOption.setOnClickListener(MirroringTopClickListener(8, this))
        binding.castOption.setOnClickListener(MirroringCastListener(1, binding, this))
        binding.bottomOption.setOnClickListener(MirroringBottomListener(2, binding, this))
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so coming back from the system settings with mirroring on leads
        // straight to the control screen.
        if (CastSessionHolder.isMirroringActive(currentActivity())) {
            Analytics.logEvent("screen_mirroring_successful")
            // The control screen is told it is mirroring and not browser mirroring, so it shows
            // the mirroring title and the browser button.
            val intent = Intent(currentActivity(), ScreenCastingActivity::class.java)
            intent.putExtra("isCasting", isCasting)
            intent.putExtra("isMirroring", true)
            intent.putExtra("isBrowserMirror", false)
            startActivity(intent)
            // Finishing here keeps back presses on the control screen from returning to this one.
            finish()
        }
    }
}
