/*
 * Builds a Dialog in code with a spinner and a line of text, and shows it at once over the given
 * activity.
 */
package dialog

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R

/** The dialog shown while an ad loads; [mode] and [subMode] colour its spinner and text. */
class AdLoadingDialog(private val activity: Activity) {
    /**
     * Each show call replaces this with the new dialog, so only the latest one is reachable here.
     */
    var dialog: Dialog? = null

    /**
     * mode, subMode and backgroundColor are colour resource ids. A value of 0 for mode or subMode
     * keeps the default tint, and an empty item shows R.string.loading_ad.
     */
    fun show(item: String = "", mode: Int = 0, subMode: Int = 0, backgroundColor: Int, cancelable: Boolean) {
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // The padding is in raw pixels.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(activity).apply { if (mode != 0) indeterminateTintList = ColorStateList.valueOf(activity.getColor(mode)) })
            addView(TextView(activity).apply {
                text = item.ifEmpty { activity.getString(R.string.loading_ad) }
                if (subMode != 0) setTextColor(activity.getColor(subMode))
            })
        }
        dialog = Dialog(activity).apply {
            setContentView(content)
            window?.setBackgroundDrawable(ColorDrawable(activity.getColor(backgroundColor)))
            setCancelable(cancelable)
            show()
        }
    }
}
