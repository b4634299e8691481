package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui

import ads.AdsManager
import android.app.Activity

/** Shows an interstitial on every [every]-th call of the app's screens. */
class AdsShow {
    /**
     * On the counted call the interstitial is asked for behind the loading dialog; [action] runs
     * once it is over, or [onExit] when the activity went away meanwhile. Other calls run [action] at once.
     */
    fun showInterstitialAfterBackPressed(activity: Activity, every: Int, action: () -> Unit, onExit: () -> Unit) {
        // The count is shared and rises on every call. An every below 1 counts as 1, so each call
        // shows the ad; with every = 3, calls 3, 6 and 9 show it.
        if (++count % every.coerceAtLeast(1) != 0) return action()
        AdsManager.showInterstitial(activity, "InterBackPress") {
            if (activity.isFinishing || activity.isDestroyed) onExit() else action()
        }
    }

    companion object {
        /**
         * Kept in the companion so every instance shares one count for the process.
         */
        var count = 0
    }
}
