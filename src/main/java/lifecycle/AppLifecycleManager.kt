package lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import compat.LifecycleConfig

/** Runs the callbacks of the config it is handed once, on the process's first ON_START. */
object AppLifecycleManager : DefaultLifecycleObserver {
    var lifecycleConfig: LifecycleConfig? = null

    override fun onStart(owner: LifecycleOwner) {
        val config = lifecycleConfig ?: return
        // Cleared before the callbacks run, so a later ON_START, even one a callback causes, runs
        // nothing.
        lifecycleConfig = null
        config.onFirst()
        config.onSecond()
        config.third?.invoke()
    }
}
