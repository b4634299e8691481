/*
 * A layout that creates a media view at index 0 during construction; views passed to addView are
 * not attached, and the call only recreates the media view if the field is null.
 */
package com.quarilin.nativeads.ui

import admob.AdmobMediaView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

@Suppress("DEPRECATION")
class AdmobNativeMediaView(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs, 0) {
    var mediaView: AdmobMediaView? = null
        private set

    init {
        ensureMediaView()
    }

    fun ensureMediaView() {
        if (mediaView == null) {
            mediaView = AdmobMediaView(context).apply {
                id = generateViewId()
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                // super skips the override below: mediaView is assigned only after apply returns,
                // so the override would still see null and recurse.
                super.addView(this, 0, params)
            }
        }
    }

    /**
     * The other addView overloads, used by XML inflation, route here too, so none of those
     * children is added.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child == null) return
        ensureMediaView()
    }

}
