/*
 * Reads a placement's remote layout settings and hands the resulting widget data to a native ad
 * view, with a banner view kept beside it. setAdsWidgetData is the one entry point: it asks
 * AdsManager whether the ad is enabled, requires the remote config listener to be set, parses the
 * "<key>_Placement" JSON from RemoteConfigStore into AdWidgetData, and falls back to the caller's
 * default when parsing fails or the config is switched off. Both child views get the placement
 * key, but only the native view receives the widget data, along with a flag saying whether that
 * data came from remote config.
 */
package com.quarilin.adsmain.widgets

import ads.AdsManager
import ads.JsonUtils
import adtype.AdType
import bannerad.BannerAdWidget
import nativead.NativeAdWidget
import remoteconfig.RemoteConfigStore
import widgetdata.AdWidgetData

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver

import org.json.JSONObject

/**
 *  Custom view class for Native + Banner Ads
 */

class AdsUiWidget(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0), DefaultLifecycleObserver {

    /**
     * Holds the result of the last AdsManager.isAdEnabled check made by setAdsWidgetData, and
     * stays false until that method first runs.
     */
    var adsEnabled: Boolean = false

    init {
        // This runs before nativeWidget and bannerWidget exist, because Kotlin runs property
        // initializers and init blocks in declaration order.
        Log.e("adsPlugin", "Admob Ads:" + "AdWidget called")
    }

    val nativeWidget: NativeAdWidget = NativeAdWidget(context, attrs, 0)
    val bannerWidget: BannerAdWidget = BannerAdWidget(context, attrs, 0)

    /**
     * Throws IllegalArgumentException for an empty placementKey, or when AdsManager has no remote
     * config listener; the second check comes after isAdEnabled has already been called.
     */
    fun setAdsWidgetData(
        placementKey: String,
        adKey: String,
        isNative: Boolean,
        widgetDataDefault: AdWidgetData?,
        shouldCheckCountry: Boolean
    ) {
        if(placementKey.isNotEmpty()) {
            val showAd = AdsManager.isAdEnabled(
                placementKey,
                adKey, if (isNative) AdType.NATIVE else AdType.BANNER,
                shouldCheckCountry
            )

            if (AdsManager.remoteConfigListener == null) {
                throw IllegalArgumentException("Please set Remote Config Listener by call setRemoteConfigsListener(this)")
            }
            // For placementKey "home", this reads the key "home_Placement".
            val placement = RemoteConfigStore.getString("${placementKey}_Placement")
            // Any exception while parsing, such as text that is not a JSON object, yields null
            // here, so the caller's default is used instead.
            val widgetDataRemote: AdWidgetData? = try {
                val jsonObject = JSONObject(placement)
                val enabled: Int? = JsonUtils.optLong("enabled", jsonObject)?.toInt()
                // Only an enabled value of exactly 1 builds remote data; any other value, or a
                // null from optLong, yields null, and the default wins.
                if(enabled == 1) {
                    val refreshRate: Long? = JsonUtils.optLong("refreshTime", jsonObject)
                    // getString throws when the key is absent; each optional string field turns
                    // that into null instead of dropping the whole remote config.
                    val margins: String? = try {
                        jsonObject.getString("margins")
                    } catch (e: Exception) {
                        null
                    }

                    // A null from optLong passes through ?.toFloat() unchanged, so each numeric
                    // setting is optional on its own.
                    val ctaHeight = JsonUtils.optLong("adCtaHeight", jsonObject)?.toFloat()
                    val ctaTextSize = JsonUtils.optLong("adCtaTextSize", jsonObject)?.toFloat()
                    val mediaHeight = JsonUtils.optLong("adMediaViewHeight", jsonObject)?.toFloat()
                    val iconHeight = JsonUtils.optLong("adIconHeight", jsonObject)?.toFloat()
                    val iconWidth = JsonUtils.optLong("adIconWidth", jsonObject)?.toFloat()
                    val headLineTxtSize = JsonUtils.optLong("adHeadlineTextSize", jsonObject)?.toFloat()
                    val bodyTxtSize = JsonUtils.optLong("adBodyTextSize", jsonObject)?.toFloat()

                    val bgColorCta: String? = try {
                        jsonObject.getString("adCtaBgColor")
                    } catch (e: Exception) {
                        null
                    }

                    val ctaCornerRadius: Int? = JsonUtils.optLong("ctaRoundness", jsonObject)?.toInt()

                    val layoutJson: String? = try {
                        jsonObject.getString("adLayout")
                    } catch (e: Exception) {
                        null
                    }

                    val ctaTextColor: String? = try {
                        jsonObject.getString("adCtaTextColor")
                    } catch (e: Exception) {
                        null
                    }

                    val headLineTxtColor: String? = try {
                        jsonObject.getString("adHeadLineTextColor")
                    } catch (e: Exception) {
                        null
                    }

                    val bodyTxtColor: String? = try {
                        jsonObject.getString("adBodyTextColor")
                    } catch (e: Exception) {
                        null
                    }

                    val adAttrTextColor: String? = try {
                        jsonObject.getString("adAttrTextColor")
                    } catch (e: Exception) {
                        null
                    }

                    val adAttrBgColor: String? = try {
                        jsonObject.getString("adAttrBgColor")
                    } catch (e: Exception) {
                        null
                    }

                    // The arguments are positional, so their order must match the AdWidgetData
                    // constructor.
                    AdWidgetData(
                        enabled,
                        refreshRate,
                        ctaHeight,
                        ctaCornerRadius,
                        ctaTextSize,
                        headLineTxtSize,
                        bodyTxtSize,
                        mediaHeight,
                        iconHeight,
                        iconWidth,
                        layoutJson,
                        margins,
                        bgColorCta,
                        ctaTextColor,
                        headLineTxtColor,
                        bodyTxtColor,
                        adAttrTextColor,
                        adAttrBgColor
                    )
                } else null
            } catch (e: Exception) {
                null
            }

            val resultWidgetData: AdWidgetData? = widgetDataRemote ?: widgetDataDefault
            bannerWidget.setWidgetKey(placementKey)
            nativeWidget.setWidgetKey(placementKey)
            adsEnabled = showAd
            // Compares string forms, not instances: remote data whose text equals the default's,
            // or both values being null, counts as not from remote config.
            val fromRemoteConfig = "$resultWidgetData" != "$widgetDataDefault"
            Log.d("adsPlugin", "Admob Ads:" + "setAdsWidgetData(fromRemote=$fromRemoteConfig) Widget Data=$resultWidgetData")
            // isFromRemote is set on the native view before widgetData is assigned to it.
            nativeWidget.also { it.isFromRemote = fromRemoteConfig }.widgetData = resultWidgetData
        } else throw IllegalArgumentException("Please Pass Placement Key")
    }
}
