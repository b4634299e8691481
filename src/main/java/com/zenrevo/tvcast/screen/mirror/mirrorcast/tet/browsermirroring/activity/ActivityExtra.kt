package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.MirroringService

/** What the browser mirroring screen is opened to do. */
sealed class ActivityExtra : Parcelable {
    /** Stop mirroring: the notification's stop. */
    object Action : ActivityExtra() {
        fun perform(activity: BrowserMirroringActivity) = MirroringService.stop(activity)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Action> {
            override fun createFromParcel(source: Parcel) = Action
            override fun newArray(size: Int) = arrayOfNulls<Action>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        const val KEY = "EXTRA_PARCELABLE"
    }
}

object ActivityExtraCompat {
    fun read(intent: Intent): ActivityExtra? = intent.getParcelableExtra(ActivityExtra.KEY, ActivityExtra::class.java)
}
