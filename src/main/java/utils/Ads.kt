package utils

import ads.AdsManager
import android.content.Context

/** The exit screen's interstitial. */
class AdManager {
    fun interface AdCallback {
        fun onAdResult(shown: Boolean)
    }

    private var loaded: Any? = null

    fun loadAd(context: Context, callback: AdCallback) {
        AdsManager.requestAd(context, "ExitInterstitialEnable", "ExitInterstitial") {
            loaded = it
            // A null result means no ad and is reported as false.
            callback.onAdResult(it != null)
        }
    }

    /** With no ad loaded, [callback] hears at once that none was shown. */
    fun showAd(context: Context, callback: AdCallback) {
        val ad = loaded
        // Cleared before the callback, so each loaded ad is reported as shown at most once.
        loaded = null
        callback.onAdResult(ad != null)
    }

    companion object {
        val instance = AdManager()
    }
}
