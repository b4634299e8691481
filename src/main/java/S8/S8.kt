package S8

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import ads.AdsManager
import base.ClickAction
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.MediaItem
import utils.ExitDialogManager

/** The casting screen's interstitial, and the browser mirroring screen's dialog. */
class AdManager {
    var dialog: Dialog? = null

    interface Listener {
        fun onComplete()
    }

    fun show(activity: Activity, listener: Listener) = AdsManager.showInterstitial(activity, "CastInterstitial") { listener.onComplete() }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun createDialog(manager: AdManager, activity: Activity, layout: View) = ExitDialogManager.createDialog(activity, layout)
    }
}

class CancelClickListener(manager: AdManager, activity: Activity, callback: () -> Unit) : ClickAction({ manager.dialog?.dismiss() })

class ConfirmClickListener(manager: AdManager, activity: Activity, callback: () -> Unit) : ClickAction({
    manager.dialog?.dismiss()
    callback()
})

class DismissClickListener(manager: AdManager, activity: Activity, callback: () -> Unit, index: Int) : ClickAction({ manager.dialog?.dismiss() })

class InputController(context: Context) {
    private val inputMethods = context.getSystemService(InputMethodManager::class.java)

    fun hideKeyboard(view: View) = inputMethods.hideSoftInputFromWindow(view.windowToken, 0)

    fun dismissKeyboard(view: View) {
        view.clearFocus()
        hideKeyboard(view)
    }
}

object MediaUtils {
    /** A new list of [list]'s items, so the adapter sees a change. */
    fun toMediaItems(list: List<MediaItem>): List<MediaItem> = ArrayList(list)

    /** A folder's name as a category label. */
    fun formatName(key: String) = key.replaceFirstChar { it.uppercase() }
}
