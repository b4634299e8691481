/*
 * Hides the soft keyboard for the window a view belongs to; dismissKeyboard also clears that
 * view's focus first.
 */
package utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class InputController(context: Context) {
    private val inputMethods = context.getSystemService(InputMethodManager::class.java)

    fun hideKeyboard(view: View) = inputMethods.hideSoftInputFromWindow(view.windowToken, 0)

    fun dismissKeyboard(view: View) {
        view.clearFocus()
        hideKeyboard(view)
    }
}
