/*
 * A Fragment built from a layout id, with a helper that makes a child view launch an activity.
 */
package fragments

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment

open class BaseFragment(layout: Int) : Fragment(layout) {
    /** The view [id] opens [screen]. */
    protected fun View.opens(id: Int, screen: Class<out Activity>) =
        findViewById<View>(id).setOnClickListener { startActivity(Intent(context, screen)) }
}
