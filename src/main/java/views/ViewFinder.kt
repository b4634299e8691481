package views

import android.view.View

/** Finds a view by id below a root, as view binding does. */
object ViewFinder {
    fun findChildViewById(view: View, id: Int): View? = view.findViewById(id)

    /**
     * The two overloads have the same JVM signature after erasure, and JvmName gives them
     * different JVM names.
     */
    @JvmName("findTypedChildViewById")
    fun <T : View> findChildViewById(view: View, id: Int): T? = view.findViewById(id)
}
