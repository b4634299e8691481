/*
 * Holder classes for inflated layouts. Each inflate helper inflates one layout with no parent, and
 * the constructor looks up every named view once on that root, so activities read fields instead
 * of searching the tree again. The view behind each id must be of the field's declared type,
 * because the lookup casts to it. ActivitySettingsBinding looks nothing up and only holds the
 * views its caller passes in.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.quarilin.adsmain.widgets.AdsUiWidget
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R

// The views of each layout, as view binding would generate them.

class ActivityHomeBinding(val root: View) {
    /**
     * Both tabs are plain Views, found once when the binding is built.
     */
    val homeTab: View = root.findViewById(R.id.homeTab)
    val secondTab: View = root.findViewById(R.id.secondTab)

    companion object {
        // With no parent, the layout's root gets no layout params from its XML until it is added
        // to a parent, for example through setContentView.
        fun inflate(inflater: LayoutInflater) = ActivityHomeBinding(inflater.inflate(R.layout.activity_home, null))
    }
}

/**
 * Main screen: the feature buttons stay plain Views for click handling, while connectButton,
 * deviceNameText and statusText are TextViews so their text can be set.
 */
class ActivityMainBinding(val root: View) {
    val premiumButton: View = root.findViewById(R.id.premiumButton)
    val settingsButton: View = root.findViewById(R.id.settingsButton)
    val languageButton: View = root.findViewById(R.id.languageButton)
    val connectButton: TextView = root.findViewById(R.id.connectButton)
    val mediaCastButton: View = root.findViewById(R.id.mediaCastButton)
    val wifiButton: View = root.findViewById(R.id.wifiButton)
    val screenCastButton: View = root.findViewById(R.id.screenCastButton)
    val feedbackButton: View = root.findViewById(R.id.feedbackButton)
    val shareButton: View = root.findViewById(R.id.shareButton)
    val deviceNameText: TextView = root.findViewById(R.id.deviceNameText)
    val statusText: TextView = root.findViewById(R.id.statusText)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null))
    }
}

/**
 * Unlike the other holders, it has no inflate helper and does no lookups; the caller must pass in
 * each view, already inflated.
 */
class ActivitySettingsBinding(
    val root: ConstraintLayout,
    val topIcon: AppCompatImageView,
    val exitThirdButton: AppCompatImageView,
    val languageFlag: AppCompatImageView,
    val exitSecondRow: ConstraintLayout,
    val privacyRow: ConstraintLayout,
    val exitFifthRow: ConstraintLayout,
    val exitFourthRow: ConstraintLayout,
    val feedbackRow: ConstraintLayout,
    val rateRow: ConstraintLayout,
    val languageRow: ConstraintLayout,
    val mirrorRow: ConstraintLayout,
    val exitFirstRow: ConstraintLayout,
    val shareRow: ConstraintLayout,
    val castRow: ConstraintLayout,
    val lastRow: ConstraintLayout,
    val languageText: AppCompatTextView,
    val versionText: AppCompatTextView
)

/**
 * Covers the pager, device list, loading and stream-info parts of one layout, so
 * activity_tutorials must contain every one of these ids.
 */
class ActivityTutorialsBinding(val root: View) {
    /**
     * AdsUiWidget comes from the ads library; this layout, like the exit layout and several
     * casting layouts, must define adsWidget with that type.
     */
    val adsWidget: AdsUiWidget = root.findViewById(R.id.adsWidget)
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    val rvDevices: RecyclerView = root.findViewById(R.id.rvDevices)
    val btnSkip: View = root.findViewById(R.id.btnSkip)
    val tvNext: View = root.findViewById(R.id.tvNext)
    val btnStart: View = root.findViewById(R.id.btnStart)
    val btnDone: View = root.findViewById(R.id.btnDone)
    val tvCancel: View = root.findViewById(R.id.tvCancel)
    val tvRetry: View = root.findViewById(R.id.tvRetry)
    /**
     * loadingLayout, headerLayout and streamInfoLayout are found as plain Views, so only generic
     * View calls, such as visibility changes, work on them without a cast.
     */
    val loadingLayout: View = root.findViewById(R.id.loadingLayout)
    val headerDivider: View = root.findViewById(R.id.headerDivider)
    val headerLayout: View = root.findViewById(R.id.headerLayout)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val streamInfoLayout: View = root.findViewById(R.id.streamInfoLayout)
    val ivBack: View = root.findViewById(R.id.ivBack)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityTutorialsBinding(inflater.inflate(R.layout.activity_tutorials, null))
    }
}

/**
 * The exit layout: the ad widget plus a label and four layouts, all found as plain Views.
 */
class ExitBinding(val root: View) {
    val adsWidget: AdsUiWidget = root.findViewById(R.id.adsWidget)
    val firstLabel: View = root.findViewById(R.id.firstLabel)
    val firstLayout: View = root.findViewById(R.id.firstLayout)
    val secondLayout: View = root.findViewById(R.id.secondLayout)
    val thirdLayout: View = root.findViewById(R.id.thirdLayout)
    val contentLayout: View = root.findViewById(R.id.contentLayout)

    companion object {
        fun inflate(inflater: LayoutInflater) = ExitBinding(inflater.inflate(R.layout.activity_exit, null))
    }
}

/**
 * The three plans share one pattern of card, radio, price, strike price, period and subtitle; the
 * one-time plan's strike price and subtitle use the lifetime ids.
 */
class PremiumBinding(val root: View) {
    /**
     * The view is only found here; nothing in this holder starts it.
     */
    val videoView: VideoView = root.findViewById(R.id.videoView)
    val closeButton: View = root.findViewById(R.id.closeButton)
    val restoreButton: View = root.findViewById(R.id.restoreButton)
    val continueButton: View = root.findViewById(R.id.continueButton)
    val monthlyCard: View = root.findViewById(R.id.monthlyCard)
    val yearlyCard: View = root.findViewById(R.id.yearlyCard)
    val onetimeCard: View = root.findViewById(R.id.onetimeCard)
    val monthlyRadio: ImageView = root.findViewById(R.id.monthlyRadio)
    val yearlyRadio: ImageView = root.findViewById(R.id.yearlyRadio)
    val onetimeRadio: ImageView = root.findViewById(R.id.onetimeRadio)
    val monthlyPrice: TextView = root.findViewById(R.id.monthlyPrice)
    val yearlyPrice: TextView = root.findViewById(R.id.yearlyPrice)
    val onetimePrice: TextView = root.findViewById(R.id.onetimePrice)
    val monthlyStrikePrice: TextView = root.findViewById(R.id.monthlyStrikePrice)
    val yearlyStrikePrice: TextView = root.findViewById(R.id.yearlyStrikePrice)
    val lifetimeStrikePrice: TextView = root.findViewById(R.id.lifetimeStrikePrice)
    val monthlyPeriod: TextView = root.findViewById(R.id.monthlyPeriod)
    val yearlyPeriod: TextView = root.findViewById(R.id.yearlyPeriod)
    val onetimePeriod: TextView = root.findViewById(R.id.onetimePeriod)
    val monthlySubtitle: TextView = root.findViewById(R.id.monthlySubtitle)
    val yearlySubtitle: TextView = root.findViewById(R.id.yearlySubtitle)
    val lifetimeSubtitle: TextView = root.findViewById(R.id.lifetimeSubtitle)

    companion object {
        // The same parentless inflate as the other helpers.
        fun inflate(inflater: LayoutInflater) = PremiumBinding(inflater.inflate(R.layout.activity_premium, null))
    }
}

/**
 * Its views include a video view and the product-name text; the close and subscribe buttons are
 * plain Views.
 */
class ActivityPurchaseBinding(val root: View) {
    val animatedLayout: View = root.findViewById(R.id.animatedLayout)
    val closeButton: View = root.findViewById(R.id.closeButton)
    val subscribeButton: View = root.findViewById(R.id.subscribeButton)
    val productName: TextView = root.findViewById(R.id.productName)
    val videoView: VideoView = root.findViewById(R.id.videoView)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityPurchaseBinding(inflater.inflate(R.layout.activity_purchase, null))
    }
}
