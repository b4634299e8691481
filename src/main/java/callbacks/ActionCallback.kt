package callbacks

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.MirroringService

/** Stops browser mirroring. */
class ActionCallback(private val index: Int, private val activity: BrowserMirroringActivity) : () -> Unit {
    override fun invoke() {
        MirroringService.stop(activity)
    }
}
