// Stand-in for the ad SDK, which is not served here: its two views, its start call, and a loader
// that has no ad network to ask, so it never gives an ad.
package admob

import android.content.Context
import android.widget.FrameLayout

class AdmobMediaView(context: Context) : FrameLayout(context)

class AdmobNativeAdView(context: Context) : FrameLayout(context)

object MobileAds {
    var initialized = false
        private set

    fun initialize(context: Context) {
        initialized = true
    }

    /** Asks for an ad of [adUnit]; no ad can arrive here, so [onResult] gets null. */
    fun load(context: Context, adUnit: String, onResult: (Any?) -> Unit) = onResult(null)
}
