// Stand-in for the analytics service, which is not served here: it writes each event and screen
// to Logcat under the tag "Analytics".
package utils

import android.util.Log

object Analytics {
    fun logEvent(name: String) {
        Log.i("Analytics", "event $name")
    }

    fun logScreen(screen: String, className: String) {
        Log.i("Analytics", "screen $screen $className")
    }
}
