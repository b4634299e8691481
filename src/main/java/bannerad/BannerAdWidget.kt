package bannerad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The banner ad of a placement. */
class BannerAdWidget(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {
    var placementKey = ""
        private set

    fun setWidgetKey(key: String) {
        placementKey = key
    }
}
