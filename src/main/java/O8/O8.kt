package O8

import I8.BrowserMirroringBinding
import I8.MirroringScreenBinding
import android.content.Intent
import base.ClickAction
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.PlayerAction
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.PremiumActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ScreenCastingActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ZenreVoActivity

class BannerClickListener(index: Int, activity: BrowserMirroringActivity, binding: BrowserMirroringBinding) :
    ClickAction({ activity.open(PremiumActivity::class.java) })

class MirroringCastListener(index: Int, binding: MirroringScreenBinding, activity: ZenreVoActivity) :
    ClickAction({ activity.startActivity(Intent(activity, ScreenCastingActivity::class.java).putExtra("isCasting", true)) })

class StopCastListener(index: Int, activity: ScreenCastingActivity) : ClickAction({ CastSessionHolder.dispatch(PlayerAction.PlayPause) })
