package callbacks

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.MirroringService

/** Mirroring running, the screen shows the address to open. */
class LaunchAction(private val index: Int, private val activity: BrowserMirroringActivity) : (Boolean) -> Unit {
    override fun invoke(isRunning: Boolean) {
        if (isRunning) activity.getBinding().displayText.text = MirroringService.address
    }
}
