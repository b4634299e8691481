package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

object BrowserMirroringState {
    /** Whether browser mirroring runs, as its screen shows it. */
    val liveData = MutableLiveData<Boolean>()

    class StatusObserver(private val action: (Boolean) -> Unit) : Observer<Boolean> {
        override fun onChanged(value: Boolean) = action(value)
    }
}
