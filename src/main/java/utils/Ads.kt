package utils

import admob.MobileAds
import ads.AdsManager
import adtype.AdType
import android.content.Context

/** The exit screen's interstitial. */
class AdManager {
    fun interface AdCallback {
        fun onAdResult(shown: Boolean)
    }

    private var loaded: Any? = null

    fun loadAd(context: Context, callback: AdCallback) {
        if (!AdsManager.isAdEnabled("ExitInterstitialEnable", "ExitInterstitial", AdType.INTERSTITIAL, false)) return callback.onAdResult(false)
        MobileAds.load(context, "ExitInterstitial") {
            loaded = it
            callback.onAdResult(it != null)
        }
    }

    /** With no ad loaded, [callback] hears at once that none was shown. */
    fun showAd(context: Context, callback: AdCallback) {
        val ad = loaded
        loaded = null
        callback.onAdResult(ad != null)
    }

    companion object {
        val instance = AdManager()
    }
}
