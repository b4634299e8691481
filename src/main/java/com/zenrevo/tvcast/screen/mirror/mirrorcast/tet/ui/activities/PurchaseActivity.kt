/*
 * A premium purchase screen that shows a product name, starts a purchase when tapped, and loops a
 * bundled video while visible. Billing is set up on an IO coroutine, and two collectors in
 * lifecycleScope react to the helper's product state and purchase result flows. A true purchase
 * result is handed back to the caller through setResult. On close, where the screen goes depends
 * on the caller tag stored from the launching intent.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.animation.TranslateAnimation
import androidx.lifecycle.lifecycleScope
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.HomeActivity
import databinding.ActivityPurchaseBinding
import base.BaseActivity
import common.VideoCompletionListener
import utils.Analytics
import utils.ProductPurchaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class PurchaseActivity : BaseActivity() {
    lateinit var binding: ActivityPurchaseBinding
    lateinit var productPurchaseHelper: ProductPurchaseHelper
    /**
     * Caller tag read from the "PremiumFrom" extra; it stays empty when the intent carries no
     * extras.
     */
    var premiumFrom = ""

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * The close button also runs this path. The close event is logged for every caller except
     * "Setting". Only "Tutorials" and "Splash" callers get HomeActivity started before this screen
     * finishes.
     */
    override fun handleBackPressed() {

        if (premiumFrom != "Setting") {
            Analytics.logEvent("in_app_screen_close")
        }
        if (premiumFrom == "Tutorials" || premiumFrom == "Splash" ) {
            startActivity(Intent(currentContext(), HomeActivity::class.java))
            finish()
        } else {

            finish()
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView
        super.onCreate(savedInstanceState)
        binding = ActivityPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // When the intent has extras but no "PremiumFrom", toString() on the null result stores
        // the text "null", which matches none of the checks in handleBackPressed.
        productPurchaseHelper = ProductPurchaseHelper(this)
        intent.extras?.let { premiumFrom = intent?.getStringExtra("PremiumFrom").toString() }

        // Shifts the layout 9 px either way; it repeats forever and REVERSE swings it back and
        // forth every 220 ms.
        val slide: TranslateAnimation = TranslateAnimation(-9f, 9f, 0f, 0f)
        slide.duration = 220
        slide.repeatCount = TranslateAnimation.INFINITE
        slide.repeatMode = TranslateAnimation.REVERSE
        binding.animatedLayout.animation = slide
        binding.closeButton.setOnClickListener {
            handleBackPressed()
        }

        binding.subscribeButton.setOnClickListener {
            productPurchaseHelper.performPurchase()
        }


        // Tapping the animated layout forwards to the subscribe button, so both run
        // performPurchase.
        binding.animatedLayout.setOnClickListener {  binding.subscribeButton.performClick()  }

        // This coroutine is not tied to the activity lifecycle, so initBilling is not cancelled
        // when the activity is destroyed.
        CoroutineScope(Dispatchers.IO).launch {
            productPurchaseHelper.initBilling()
        }

        lifecycleScope.launch {
            launch {
                productPurchaseHelper.productState.collectLatest {
                    // Shows the "_.._" placeholder while the product name is blank.
                    binding.productName.text = if (it.productName.isBlank()) "_.._" else it.productName
                }
            }
            launch {
                productPurchaseHelper.purchaseResult.collectLatest {
                    // Only a true emission sets RESULT_OK with "isForPurchase"; a false one leaves
                    // any earlier result in place.
                    if (it){
                        val intent =Intent()
                        intent.putExtra("isForPurchase" ,true)
                        setResult(RESULT_OK , intent)
                    }
                }
            }
        }


    }

    override fun onPause() {
        super.onPause()
        if (binding.videoView.isPlaying)  binding.videoView.pause()
    }
    
    override fun onResume() {
        super.onResume()
        // The URI is set again here because onStop's stopPlayback leaves the view without
        // playback, so returning to the screen restarts the video from the beginning.
        if (!binding.videoView.isPlaying){
            val uri: Uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.purchase_activity_video)
            binding.videoView.apply {
                setVideoURI(uri)
                setMediaController(null)
                requestFocus()
                start()
                setOnCompletionListener(VideoCompletionListener(binding.videoView))
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (binding.videoView.isPlaying)  binding.videoView.stopPlayback()
    }
}
