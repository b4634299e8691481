/*
 * Context extensions for toasts, text colour and the notification permission, plus a ToastUtils
 * wrapper that reaches the toast extension through AppUtils.
 */
package utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.TextView
import android.widget.Toast

object AppUtils {
    fun Context.showToast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    /**
     * Below Android 13 this permission does not exist, so it counts as granted.
     */
    fun Context.hasNotificationPermission() = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    fun Context.applyTextColors(colorRes: Int, vararg views: TextView) = views.forEach { it.setTextColor(getColor(colorRes)) }
}

object ToastUtils {
    fun showToast(utils: ToastUtils, context: Context, text: String) = with(AppUtils) { context.showToast(text) }
}
