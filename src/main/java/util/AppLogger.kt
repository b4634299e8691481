/*
 * Debug logging under the TvCast tag, plus pass-throughs to AppUtils' notification-permission
 * check and toast.
 */
package util

import android.content.Context
import android.util.Log
import utils.AppUtils.hasNotificationPermission
import utils.AppUtils.showToast

object AppLogger {
    fun log(text: String) {
        Log.d("TvCast", text)
    }

    fun hasNotificationPermission(context: Context) = context.hasNotificationPermission()

    fun showMessage(context: Context, text: String) = context.showToast(text)
}
