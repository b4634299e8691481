package D1

import base.ClickAction
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ScreenCastingActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ZenreVoActivity

class CastingClickListener(index: Int, activity: ScreenCastingActivity) : ClickAction({ activity.observeCastState() })

class InfoClickListener(index: Int, activity: BrowserMirroringActivity) : ClickAction({ activity.openTutorials(3) })

class MirroringClickListener(index: Int, activity: ZenreVoActivity) : ClickAction({ activity.openCastSettings() })

class MirroringTopClickListener(index: Int, activity: ZenreVoActivity) : ClickAction({ activity.handleBackPressed() })
