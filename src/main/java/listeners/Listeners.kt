/*
 * Click actions for the settings, exit and premium screens, each a ClickAction built from a lambda
 * over the given activity. The exit actions record which media kind was picked through choose. The
 * premium plan actions go through selectPlan, which leaves selectedProduct in the purchase helper
 * as the plan that continue buys.
 */
package listeners

import android.view.View
import android.widget.ImageView
import base.ClickAction
import base.STORE_PAGE
import databinding.PremiumBinding
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.NewLanguageActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.SettingsActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ExitActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.PremiumActivity
import android.content.Intent
import utils.ProductPurchaseHelper

// Settings rows.
class LanguageClickListener(index: Int, activity: SettingsActivity) :
    ClickAction({ activity.settingsLauncher.launch(Intent(activity, NewLanguageActivity::class.java).putExtra("isFirst", false)) })

class ShareClickListener(index: Int, activity: SettingsActivity) : ClickAction({ activity.shareApp(activity) })

/**
 * The store page link for this app is STORE_PAGE followed by the package name.
 */
class RateClickListener(index: Int, activity: SettingsActivity) : ClickAction({ activity.openLink(STORE_PAGE + activity.packageName) })

// The exit screen.
class ExitSecondClickListener(index: Int, activity: ExitActivity) : ClickAction({ activity.finishAffinity() })

class ExitThirdClickListener(index: Int, activity: ExitActivity) : ClickAction({ activity.loadExitAd() })

/**
 * The parameter order here is activity then index, unlike most listeners in this file, so callers
 * must match it.
 */
class ExitFourthClickListener(activity: ExitActivity, index: Int) : ClickAction({ activity.choose(video = true, audio = false) })

class ExitFifthClickListener(activity: ExitActivity, index: Int) : ClickAction({ activity.choose(video = false, audio = true) })

/** Marks the media list the exit screen opens once notifications are allowed. */
fun ExitActivity.choose(video: Boolean, audio: Boolean) {
    // Both flags are set before the permission request, so whatever runs after it reads this
    // choice; choosing neither clears both.
    videoSelected = video
    audioSelected = audio
    requestNotificationPermission()
}

// Premium.
class PremiumRestoreClickListener(index: Int, activity: PremiumActivity) : ClickAction({ activity.productsPurchaseHelper.restore() })

class PremiumContinueClickListener(index: Int, activity: PremiumActivity) : ClickAction({ activity.productsPurchaseHelper.performPurchase() })

class PremiumMonthlyClickListener(index: Int, activity: PremiumActivity, binding: PremiumBinding) :
    ClickAction({ activity.selectPlan(ProductPurchaseHelper.MONTHLY, binding.monthlyCard, binding.monthlyRadio) })

class PremiumYearlyClickListener(index: Int, activity: PremiumActivity, binding: PremiumBinding) :
    ClickAction({ activity.selectPlan(ProductPurchaseHelper.YEARLY, binding.yearlyCard, binding.yearlyRadio) })

/** Marks the plan [id] as the one continue buys: its card and radio selected, the others cleared. */
fun PremiumActivity.selectPlan(id: String, card: View, radio: ImageView) {
    // Runs first, so this plan's card and radio are set after it and are the last styling applied.
    applyThemeStyles()
    card.setBackgroundResource(R.drawable.bg_green)
    radio.setImageResource(R.drawable.imp_icon_enable)
    // This id is what performPurchase buys when PremiumContinueClickListener fires.
    productsPurchaseHelper.selectedProduct = id
}
