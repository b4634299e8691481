/*
 * Click actions for the settings screen's rows, two ad callbacks for the exit screen, and a
 * premium action plus a coroutine body that keeps plan prices in step with billing. Names such as
 * ExitThirdClickListener also appear in the listeners package, but these are separate classes
 * bound to SettingsActivity.
 */
package screens

import android.content.Intent
import base.ClickAction
import databinding.ActivitySettingsBinding
import databinding.PremiumBinding
import listeners.selectPlan
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.MoreAppsActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.SettingsActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.TutorialsActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ExitActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.PremiumActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.PrivacyPolicyActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ZenreVoActivity
import kotlinx.coroutines.CoroutineScope
import util.AppLogger
import utils.AdManager
import utils.ProductPurchaseHelper
import kotlin.coroutines.Continuation

// Settings rows.
class ExitThirdClickListener(index: Int, activity: SettingsActivity) : ClickAction({ activity.handleBackPressed() })

/**
 * Opened through welcomeLauncher, so its result reaches that launcher's callback. The extra
 * records that premium was opened from settings.
 */
class ExitFourthClickListener(activity: SettingsActivity, index: Int) :
    ClickAction({ activity.welcomeLauncher.launch(Intent(activity, PremiumActivity::class.java).putExtra("PremiumFrom", "Setting")) })

class ExitFifthClickListener(activity: SettingsActivity, index: Int) : ClickAction({ activity.open(MoreAppsActivity::class.java) })

class PrivacyClickListener(index: Int, activity: SettingsActivity) : ClickAction({ activity.open(PrivacyPolicyActivity::class.java) })

class FeedbackClickListener(index: Int, activity: SettingsActivity) : ClickAction({ activity.sendFeedBack(activity) })

class MirrorClickListener(index: Int, activity: SettingsActivity) : ClickAction({ activity.open(ZenreVoActivity::class.java) })

/**
 * The first and second rows pass 2 and 3 to openTutorials.
 */
class ExitFirstClickListener(index: Int, activity: SettingsActivity) : ClickAction({ activity.openTutorials(2) })

class ExitSecondClickListener(index: Int, activity: SettingsActivity) : ClickAction({ activity.openTutorials(3) })

/**
 * Works from the binding's context rather than an activity, and starts tutorials with ListType 1
 * and the Setting origin.
 */
class CastClickListener(index: Int, binding: ActivitySettingsBinding) : ClickAction({
    binding.root.context.startActivity(
        Intent(binding.root.context, TutorialsActivity::class.java).putExtra("ListType", 1).putExtra("TutorialsFrom", "Setting")
    )
})

// The exit screen's ads.
class ExitAdLoadCallback(private val activity: ExitActivity) : AdManager.AdCallback {
    // Only logs whether an ad came back; it starts no screen.
    override fun onAdResult(shown: Boolean) = AppLogger.log("Exit ad loaded: $shown")
}

class WifiMirrorAdCallback(private val activity: ExitActivity) : AdManager.AdCallback {
    /**
     * Browser mirroring opens whether or not the ad was shown, so a missing ad never blocks it.
     */
    override fun onAdResult(shown: Boolean) = activity.open(BrowserMirroringActivity::class.java)
}

// Premium.
class PremiumLifetimeClickListener(index: Int, activity: PremiumActivity, binding: PremiumBinding) :
    ClickAction({ activity.selectPlan(ProductPurchaseHelper.LIFETIME, binding.onetimeCard, binding.onetimeRadio) })

/** Shows each plan's price, and its full price struck through, once billing names them. */
class PremiumOffersCoroutine(private val activity: PremiumActivity, private val completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    // Collects the product StateFlow for as long as the calling scope lives, so each new state
    // rewrites all three plans' prices. This collect never returns on its own.
    override suspend fun invoke(scope: CoroutineScope) = activity.productsPurchaseHelper.productState.collect { state ->
        with(activity.getBinding()) {
            // There is one row per plan: the product id, its price view and its struck-price view.
            for ((id, price, strike) in listOf(
                Triple(ProductPurchaseHelper.MONTHLY, monthlyPrice, monthlyStrikePrice),
                Triple(ProductPurchaseHelper.YEARLY, yearlyPrice, yearlyStrikePrice),
                Triple(ProductPurchaseHelper.LIFETIME, onetimePrice, lifetimeStrikePrice)
            )) {
                // A plan that billing did not return shows empty text rather than a stale price.
                price.text = state.products[id]?.price ?: ""
                strike.text = state.products[id]?.fullPrice ?: ""
            }
        }
    }
}
