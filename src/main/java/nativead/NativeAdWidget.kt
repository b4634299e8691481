/*
 * Builds a native ad view from AdWidgetData. Setting widgetData inflates the layout it names, then
 * applies its optional sizes and colours to the headline, body, attribution, icon, media and
 * call-to-action views. Any null field leaves the layout's own value.
 */
package nativead

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import widgetdata.AdWidgetData

/** The native ad of a placement, laid out and styled by its AdWidgetData. */
class NativeAdWidget(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {
    var placementKey = ""
        private set
    var isFromRemote = false
    var widgetData: AdWidgetData? = null
        set(value) {
            // Each non-null assignment rebuilds the children; assigning null keeps what is already
            // shown.
            field = value
            value?.let(::inflate)
        }

    fun setWidgetKey(key: String) {
        placementKey = key
    }

    private fun inflate(data: AdWidgetData) {
        removeAllViews()
        // A null layout name returns after the old views are already removed, leaving the widget
        // empty.
        val layout = resources.getIdentifier(data.layout ?: return, "layout", context.packageName)
        // getIdentifier returns 0 for an unknown name, which gives the same empty result.
        if (layout == 0) return
        val root = LayoutInflater.from(context).inflate(layout, this, false)
        addView(root)
        // A colour string that fails to parse is treated like a missing one and skipped.
        fun color(value: String?) = value?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        // Converts dp to pixels and truncates: 48 dp at density 2.0 gives 96.
        fun px(dp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
        fun View.size(width: Float?, height: Float?) {
            width?.let { layoutParams.width = px(it) }
            height?.let { layoutParams.height = px(it) }
        }
        fun TextView.style(size: Float?, textColor: String?) {
            // textSize takes scaled pixels, so text sizes skip the px conversion.
            size?.let { textSize = it }
            color(textColor)?.let(::setTextColor)
        }
        root.findViewById<TextView>(R.id.adHeadline).style(data.headLineTxtSize, data.headLineTxtColor)
        root.findViewById<TextView>(R.id.adBody).style(data.bodyTxtSize, data.bodyTxtColor)
        root.findViewById<TextView>(R.id.adAttribution).apply {
            style(null, data.adAttrTextColor)
            color(data.adAttrBgColor)?.let(::setBackgroundColor)
        }
        root.findViewById<View>(R.id.adIcon).size(data.iconWidth, data.iconHeight)
        root.findViewById<View>(R.id.adMedia).size(null, data.mediaHeight)
        root.findViewById<TextView>(R.id.adCallToAction).apply {
            size(null, data.ctaHeight)
            style(data.ctaTextSize, data.ctaTextColor)
            color(data.bgColorCta)?.let {
                background = GradientDrawable().apply {
                    setColor(it)
                    // A missing radius gives 0, which means square corners.
                    cornerRadius = px((data.ctaCornerRadius ?: 0).toFloat()).toFloat()
                }
            }
        }
    }
}
