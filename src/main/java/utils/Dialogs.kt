/*
 * Dialog helpers: the connected TV's name, a shared ExitDialogManager that builds plain dialogs
 * around a given view, and shared SettingsDialogs that show a message with open-settings and
 * cancel buttons.
 */
package utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder

object DeviceInfo {
    /**
     * Empty string when no device is connected.
     */
    val connectedDeviceName: String get() = CastSessionHolder.connectedDevice?.friendlyName ?: ""
}

class ExitDialogManager {
    /**
     * Holds whichever dialog a caller stores here; createDialog does not set it.
     */
    var dialog: Dialog? = null

    interface OnExitListener {
        fun onExit()
    }

    companion object {
        private val instance = ExitDialogManager()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun createDialog(activity: Activity, layout: View) = Dialog(activity).apply { setContentView(layout) }
    }
}

/** The dialogs that send the user to the system settings. */
class SettingsDialogs {
    fun interface OnActionListener {
        fun onAction()
    }

    fun showWifiDialog(activity: Activity, listener: OnActionListener) = show(activity, R.string.wifi_dialog, listener)

    fun showPermissionDialog(activity: Activity, listener: OnActionListener) = show(activity, R.string.permission_dialog, listener)

    /**
     * Only the positive button runs listener; cancel just dismisses. The dialog is shown before it
     * is returned.
     */
    private fun show(activity: Activity, message: Int, listener: OnActionListener): AlertDialog = AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(R.string.open_settings) { _, _ -> listener.onAction() }
        .setNegativeButton(R.string.cancel, null)
        .show()

    companion object {
        private val instance = SettingsDialogs()

        @JvmStatic
        fun getInstance() = instance
    }
}
