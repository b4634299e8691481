package ads

import android.app.Activity
import android.app.Dialog
import android.view.View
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
