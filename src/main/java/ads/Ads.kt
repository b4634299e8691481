package ads

import admob.MobileAds
import adtype.AdType
import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import com.quarilin.adsmain.widgets.AdsUiWidget
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ProgressDialogController
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import org.json.JSONObject
import remoteconfig.RemoteConfigStore
import utils.ProductPurchaseHelper
import widgetdata.AdWidgetData
import java.util.Locale

object AdsManager {
    var loadingDialogController: ProgressDialogController? = null
    var remoteConfigListener: Any? = null
    var placementLock: Any = Any()

    /**
     * False for a subscriber, an empty ad key, or a placement whose remote enable key is false;
     * with [shouldCheckCountry], also where remote config lists the ad key's countries
     * ("<adKey>_Countries", comma separated) without the device's country.
     */
    fun isAdEnabled(placementKey: String, adKey: String, type: AdType, shouldCheckCountry: Boolean): Boolean {
        if (ProductPurchaseHelper.isSubscribed() || adKey.isEmpty()) return false
        if (!RemoteConfigStore.getBoolean(placementKey, true)) return false
        if (!shouldCheckCountry) return true
        val countries = RemoteConfigStore.getString("${adKey}_Countries").split(',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }
        return countries.isEmpty() || Locale.getDefault().country.uppercase() in countries
    }

    /** Asks the ad SDK for an ad of [adKey] where its placement is enabled; [onResult] gets it, or null. */
    fun requestAd(context: Context, enableKey: String, adKey: String, onResult: (Any?) -> Unit) {
        if (!isAdEnabled(enableKey, adKey, AdType.INTERSTITIAL, false)) return onResult(null)
        MobileAds.load(context, adKey, onResult)
    }

    /** Asks for an interstitial behind the loading dialog; [onDone] hears whether one was shown. */
    fun showInterstitial(activity: Activity, adKey: String, onDone: (Boolean) -> Unit) {
        if (!isAdEnabled(adKey, adKey, AdType.INTERSTITIAL, false)) return onDone(false)
        loadingDialogController?.invoke(activity, adKey, adKey, AdType.INTERSTITIAL, true, true)
        MobileAds.load(activity, adKey) { ad ->
            loadingDialogController?.invoke(activity, adKey, adKey, AdType.INTERSTITIAL, false, true)
            onDone(ad != null)
        }
    }
}

object JsonUtils {
    /** The number under [key], or null when it is absent or not a number. */
    fun optLong(key: String, json: JSONObject): Long? = (json.opt(key) as? Number)?.toLong()
}

object BaseInterAdmob {
    fun interface Callback {
        fun onLoaded(loaded: Boolean)
    }

    fun load(activity: Activity, callback: Callback) = AdsManager.requestAd(activity, "InterstitialEnable", "Interstitial") { callback.onLoaded(it != null) }
}

/** Fills an ad slot: resolves its look, then asks the ad SDK; the slot hides when no ad comes. */
object NativeAdLoader {
    fun load(widget: AdsUiWidget, activity: Activity, controller: ProgressDialogController?, enableKey: String, adKey: String, layout: String) =
        loadNative(widget, activity, controller, enableKey, adKey, layout)

    fun load(widget: AdsUiWidget, activity: Activity, lifecycle: Lifecycle, enableKey: String, adKey: String, layout: String) {
        lifecycle.addObserver(widget)
        request(widget, activity, enableKey, adKey, AdWidgetData(layout = layout))
    }

    fun showNative(root: View, context: Context, helper: ProgressDialogController?, enableKey: String, adKey: String, layout: String) =
        request(root.findViewById(R.id.adsWidget), context, enableKey, adKey, AdWidgetData(layout = layout))

    fun loadNative(widget: AdsUiWidget, activity: Activity, controller: ProgressDialogController?, enableKey: String, adKey: String, layout: String) =
        request(widget, activity, enableKey, adKey, AdWidgetData(layout = layout))

    fun loadBanner(widget: AdsUiWidget, activity: Activity, controller: ProgressDialogController?, enableKey: String, adKey: String) =
        request(widget, activity, enableKey, adKey, null)

    private fun request(widget: AdsUiWidget, context: Context, enableKey: String, adKey: String, data: AdWidgetData?) {
        widget.setAdsWidgetData(enableKey, adKey, data != null, data, true)
        if (!widget.adsEnabled) return run { widget.visibility = View.GONE }
        MobileAds.load(context, adKey) { ad ->
            if (ad == null) widget.visibility = View.GONE
            else widget.addView(if (data != null) widget.nativeWidget else widget.bannerWidget)
        }
    }
}
