package base

import android.view.View

/** A click listener that runs one action; the app's listener classes are each one of these. */
open class ClickAction(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) = action()
}
