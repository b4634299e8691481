package adslifecycle

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import ads.AdsManager
import util.AppLogger

/** Asks for the app-open ad each time the app comes to the foreground. */
class AdsLifecycleObserver(private val context: Context) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        AdsManager.requestAd(context, "AppOpenEnable", "AppOpen") { AppLogger.log("App open ad: ${it != null}") }
    }
}
