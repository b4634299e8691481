package com.quarilin.nativeads.ui

import admob.AdmobNativeAdView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

/**
 * Wrapper view that creates a native ad view on the first added child and delegates child management to it.
 */
class AdmobNativeView(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs, 0) {

    var nativeAdView: AdmobNativeAdView? = null
        private set

    /**
     * The first non-null child creates the inner ad view with this child's index and params. Every
     * child, the first included, is then added with its params to that inner view, not to this
     * layout.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child == null) return

        if (nativeAdView == null) {
            nativeAdView =
                AdmobNativeAdView(context).apply {
                    id = generateViewId()
                    super.addView(this, index, params)
                }
        }

        nativeAdView?.addView(child, params)
    }
}
