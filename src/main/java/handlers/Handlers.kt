/*
 * Click actions: on the exit screen, one that chooses neither video nor audio; on the premium
 * screen, one that runs its back handling.
 */
package handlers

import base.ClickAction
import listeners.choose
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ExitActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.PremiumActivity

class ExitSixthClickListener(index: Int, activity: ExitActivity) : ClickAction({ activity.choose(video = false, audio = false) })

class PremiumCloseClickListener(index: Int, activity: PremiumActivity) : ClickAction({ activity.handleBackPressed() })
