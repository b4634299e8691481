/*
 * Purchase screen with struck-through plan prices, a looping background video and a continue
 * button that swings side to side. onCreate records where the user came from, starts the purchase
 * helper on an IO coroutine and the offers coroutine on the lifecycle scope, and then wires the
 * close, restore, continue and three plan-card listeners, each given this activity. The video is
 * started in onResume, paused in onPause and stopped in onStop, so it plays only while the screen
 * is in front. handleBackPressed uses premiumFrom to decide whether to log a close event and
 * whether to open HomeActivity before finishing.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import databinding.PremiumBinding
import handlers.PremiumCloseClickListener
import listeners.PremiumContinueClickListener
import listeners.PremiumMonthlyClickListener
import listeners.PremiumRestoreClickListener
import listeners.PremiumYearlyClickListener
import base.BaseActivity
import screens.PremiumLifetimeClickListener
import screens.PremiumOffersCoroutine
import common.VideoCompletionListener
import utils.Analytics
import utils.AppUtils.applyTextColors
import utils.LaunchPurchaseHelperCoroutine
import utils.ProductPurchaseHelper
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.animation.TranslateAnimation
import androidx.lifecycle.lifecycleScope
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PremiumActivity : BaseActivity() {

    private lateinit var binding: PremiumBinding
    /**
     * The values "Setting", "Tutorials" and "Splash" change back-press behaviour; any other value,
     * including empty or "null", just finishes.
     */
    var premiumFrom: String = ""
    lateinit var productsPurchaseHelper: ProductPurchaseHelper

    override fun handleBackPressed() {
        // A close is logged for every origin except Setting, including an empty or "null" origin.
        if (premiumFrom != "Setting") {
            Analytics.logEvent("in_app_screen_close")
        }

        // From Tutorials or Splash, HomeActivity is started before this screen finishes; every
        // other origin only finishes and returns to whatever started it.
        if (premiumFrom == "Tutorials" || premiumFrom == "Splash"){
            startActivity(Intent(appContext(), HomeActivity::class.java))
            finish()
            return
        }

        finish()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Analytics.logScreen("iap_screen", "PremiumActivity")
        Analytics.logEvent("in_app_screen")

        // With no extras premiumFrom stays empty; with extras but no "PremiumFrom" key, toString()
        // on null gives the text "null", which matches no branch in handleBackPressed.
        if (intent.extras != null) {
            premiumFrom = intent?.getStringExtra("PremiumFrom").toString()
        }

        // Assigning the flag replaces any paint flags the views already had rather than adding to
        // them.
        binding.monthlyStrikePrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        binding.yearlyStrikePrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        binding.lifetimeStrikePrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        // Shifts the button 9 px each side of its position; it loops forever and REVERSE makes it
        // swing back and forth every 220 ms.
        val showAnim = TranslateAnimation(-9f, 9f, 0f, 0f)
        showAnim.setDuration(220)
        showAnim.setRepeatCount(TranslateAnimation.INFINITE)
        showAnim.setRepeatMode(TranslateAnimation.REVERSE)
        binding.continueButton.setAnimation(showAnim)

        productsPurchaseHelper = ProductPurchaseHelper(this)
        // The purchase helper runs on a standalone IO scope that is not tied to the activity,
        // while offers load on lifecycleScope, which is cancelled when the activity is destroyed.
        CoroutineScope(Dispatchers.IO).launch(block = LaunchPurchaseHelperCoroutine(productsPurchaseHelper, null))
        lifecycleScope.launch(block = PremiumOffersCoroutine(this, null))


        binding.closeButton.setOnClickListener(PremiumCloseClickListener(5, this))

        binding.restoreButton.setOnClickListener(PremiumRestoreClickListener(4, this))

        binding.continueButton.setOnClickListener(PremiumContinueClickListener(7, this))

        binding.monthlyCard.setOnClickListener(PremiumMonthlyClickListener(1, this, binding))

        binding.yearlyCard.setOnClickListener(PremiumYearlyClickListener(1, this, binding))

        binding.onetimeCard.setOnClickListener(PremiumLifetimeClickListener(1, this, binding))
    }

    override fun onPause() {
        super.onPause()
        if (binding.videoView.isPlaying) {
            binding.videoView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Pause and stop both leave the view not playing, so every resume sets the URI again and
        // plays the video from its start.
        if (!binding.videoView.isPlaying) {
            // Background video bundled as a raw resource
            val uri = Uri.parse("android.resource://$packageName/${R.raw.purchase_activity_video}")
            val videoView = binding.videoView
            videoView.setVideoURI(uri)
            videoView.setMediaController(null)
            videoView.requestFocus()
            videoView.start()
            videoView.setOnCompletionListener(VideoCompletionListener(videoView))
        }
    }

    override fun onStop() {
        super.onStop()
        if (binding.videoView.isPlaying) {
            binding.videoView.stopPlayback()
        }
    }

    /**
     * Turns the cards, radio icons, prices, periods and subtitles of all three plans yellow at
     * once; it does not mark a single plan as chosen. The inner with receives the same binding
     * object as the outer one.
     */
    fun applyThemeStyles() = with(binding) {
        with(getBinding()) {
            monthlyCard.setBackgroundResource(R.drawable.bg_yellow_radius_8)
            yearlyCard.setBackgroundResource(R.drawable.bg_yellow_radius_8)
            onetimeCard.setBackgroundResource(R.drawable.bg_yellow_radius_8)

            monthlyRadio.setImageResource(R.drawable.ic_background_circle_yellow)
            yearlyRadio.setImageResource(R.drawable.ic_background_circle_yellow)
            onetimeRadio.setImageResource(R.drawable.ic_background_circle_yellow)

            appContext().applyTextColors(
                R.color.yellow,
                yearlyPrice,
                monthlyPrice,
                onetimePrice,
                monthlyStrikePrice,
                yearlyStrikePrice,
                lifetimeStrikePrice
            )
            appContext().applyTextColors(
                R.color.yellow,
                yearlyPeriod,
                monthlyPeriod,
                onetimePeriod,
                yearlySubtitle,
                monthlySubtitle,
                lifetimeSubtitle
            )
        }
    }

    /**
     * Exposes the private binding; because the field is lateinit, a call before onCreate throws
     * UninitializedPropertyAccessException.
     */
    fun getBinding(): PremiumBinding {
        return binding
    }

    companion object {
        const val NO_RESULT = 0
    }
}
