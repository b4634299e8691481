/*
 * Builds the settings screen by inflating its layout, checking that every expected child view
 * exists with the expected type, and wrapping the views it later uses in a binding before showing
 * the layout. After the content is set, it logs an analytics event, registers two activity-result
 * launchers, fills the version and language fields from the view model, and attaches click
 * listeners to twelve rows and buttons. The binding and both launchers are lateinit and assigned
 * only in onCreate, so they must not be read before it runs. Back handling looks at the launch
 * intent to decide whether to open the home screen before closing.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import callbacks.WelcomeContract
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import contracts.ResultCallback
import databinding.ActivitySettingsBinding
import androidx.activity.result.ActivityResultLauncher
import utils.Analytics
import helpers.TutorialHelper
import listeners.LanguageClickListener
import listeners.RateClickListener
import listeners.ShareClickListener
import results.SettingsResultContract
import base.BaseActivity
import screens.CastClickListener
import screens.ExitFifthClickListener
import screens.ExitFirstClickListener
import screens.ExitFourthClickListener
import screens.ExitSecondClickListener
import screens.ExitThirdClickListener
import screens.FeedbackClickListener
import screens.MirrorClickListener
import screens.PrivacyClickListener
import views.ViewFinder

class SettingsActivity : BaseActivity() {
    /**
     * Holds only the views that are later written to or given listeners; reading it before
     * onCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySettingsBinding
    lateinit var welcomeLauncher: ActivityResultLauncher<Intent>
    lateinit var settingsLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and attachToRoot false, so nothing is shown until setContentView
        // further down.
        val view = layoutInflater.inflate(R.layout.activity_settings, null, false)

        // Required child views are checked in layout order; the first absent one aborts with its resource name
        fun requireView(id: Int): View = ViewFinder.findChildViewById(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Views checked without being kept exist only so that a layout lacking them fails here; a
        // view of a different type fails the cast with ClassCastException.
        requireView(R.id.clSettingsContent) as ConstraintLayout
        val topIcon = requireView(R.id.topIcon) as AppCompatImageView
        requireView(R.id.ivCast) as AppCompatImageView
        requireView(R.id.ivConnect) as AppCompatImageView
        requireView(R.id.ivFeedback) as AppCompatImageView
        requireView(R.id.ivLanguage) as AppCompatImageView
        requireView(R.id.ivMirror) as AppCompatImageView
        requireView(R.id.ivMoreApps) as AppCompatImageView
        requireView(R.id.ivPremium) as AppCompatImageView
        requireView(R.id.ivPrivacy) as AppCompatImageView
        requireView(R.id.ivRate) as AppCompatImageView
        requireView(R.id.ivShare) as AppCompatImageView
        val exitThirdButton = requireView(R.id.exitThirdButton) as AppCompatImageView
        val languageFlag = requireView(R.id.languageFlag) as AppCompatImageView
        requireView(R.id.ivStream) as AppCompatImageView
        requireView(R.id.clHeader) as ConstraintLayout
        requireView(R.id.clGeneral) as ConstraintLayout
        val exitSecondRow = requireView(R.id.exitSecondRow) as ConstraintLayout
        requireView(R.id.clHelp) as ConstraintLayout
        val privacyRow = requireView(R.id.privacyRow) as ConstraintLayout
        val exitFifthRow = requireView(R.id.exitFifthRow) as ConstraintLayout
        val exitFourthRow = requireView(R.id.exitFourthRow) as ConstraintLayout
        val feedbackRow = requireView(R.id.feedbackRow) as ConstraintLayout
        val rateRow = requireView(R.id.rateRow) as ConstraintLayout
        val languageRow = requireView(R.id.languageRow) as ConstraintLayout
        val mirrorRow = requireView(R.id.mirrorRow) as ConstraintLayout
        val exitFirstRow = requireView(R.id.exitFirstRow) as ConstraintLayout
        val shareRow = requireView(R.id.shareRow) as ConstraintLayout
        val castRow = requireView(R.id.castRow) as ConstraintLayout
        requireView(R.id.clAbout) as ConstraintLayout
        val lastRow = requireView(R.id.lastRow) as ConstraintLayout
        requireView(R.id.svSettings) as ScrollView
        // The inflated root itself must be a ConstraintLayout; this cast comes after the earlier
        // child checks, so a missing child among those is reported before a wrong root type.
        val rootLayout = view as ConstraintLayout
        requireView(R.id.clToolbar) as ConstraintLayout
        requireView(R.id.tvAbout) as AppCompatTextView
        requireView(R.id.tvGeneral) as AppCompatTextView
        val languageText = requireView(R.id.languageText) as AppCompatTextView
        requireView(R.id.tvHelp) as AppCompatTextView
        requireView(R.id.tvPremiumText) as AppCompatTextView
        requireView(R.id.tvPremiumTitle) as AppCompatTextView
        requireView(R.id.titleLabel) as AppCompatTextView
        requireView(R.id.tvVersionLabel) as AppCompatTextView
        val versionText = requireView(R.id.versionText) as AppCompatTextView
        // Arguments are positional, so their order must match the binding's constructor parameters
        // exactly or views get swapped with no error when two neighbours share a type.
        binding = ActivitySettingsBinding(
            rootLayout, topIcon, exitThirdButton, languageFlag,
            exitSecondRow, privacyRow, exitFifthRow, exitFourthRow,
            feedbackRow, rateRow, languageRow, mirrorRow,
            exitFirstRow, shareRow, castRow, lastRow,
            languageText, versionText
        )
        // Content is set only after every check passes, so a layout with a missing view is never
        // displayed.
        setContentView(rootLayout)

        Analytics.logEvent("main_screen_setting")

        // Both launchers are registered during onCreate, before the activity is started, which the
        // activity-result API requires.
        welcomeLauncher = registerForActivityResult(WelcomeContract(6), ResultCallback())
        settingsLauncher = registerForActivityResult(SettingsResultContract(3, this), ResultCallback())

        // Only the first-launch case changes this row; otherwise it keeps the visibility defined
        // in the layout.
        if (viewModel().isFirstLaunch()) binding.exitFourthRow.visibility = View.GONE
        // A fixed literal, so it has to be edited by hand to follow the app's version.
        binding.versionText.text = "1.1.26"
        val languageCode = viewModel().selectedLanguage()
        // The text shows the raw value from selectedLanguage, while the flag below calls it again
        // and maps that value to an image; both match only if the two calls return the same value.
        binding.languageText.text = languageCode
        binding.languageFlag.setImageResource(TutorialHelper.imageFor(viewModel().selectedLanguage()))

        binding.exitThirdButton.setOnClickListener(ExitThirdClickListener(1, this@SettingsActivity))
        binding.exitFourthRow.setOnClickListener(ExitFourthClickListener(this, 1))
        binding.exitFifthRow.setOnClickListener(ExitFifthClickListener(this, 1))
        binding.languageRow.setOnClickListener(LanguageClickListener(2, this@SettingsActivity))
        binding.shareRow.setOnClickListener(ShareClickListener(1, this@SettingsActivity))
        binding.rateRow.setOnClickListener(RateClickListener(1, this@SettingsActivity))
        binding.privacyRow.setOnClickListener(PrivacyClickListener(0, this@SettingsActivity))
        binding.feedbackRow.setOnClickListener(FeedbackClickListener(1, this@SettingsActivity))
        // Unlike the other listeners, this one receives the binding rather than the activity.
        binding.castRow.setOnClickListener(CastClickListener(0, binding))
        binding.mirrorRow.setOnClickListener(MirrorClickListener(0, this@SettingsActivity))
        binding.exitFirstRow.setOnClickListener(ExitFirstClickListener(0, this@SettingsActivity))
        binding.exitSecondRow.setOnClickListener(ExitSecondClickListener(0, this@SettingsActivity))
    }

    companion object {
        const val DEFAULT_STATE: Int = 0
    }

    /**
     * Only one branch differs: extras present with isFromWelcome true open HomeActivity before
     * finishing, while no extras, or extras without the key (getBoolean then returns false), just
     * finish.
     */
    override fun handleBackPressed() {
        val bundleToGet = intent.extras
        if (bundleToGet != null) {
            if (bundleToGet.getBoolean("isFromWelcome")) {
                // The home screen is started before finish so that leaving settings reached from
                // the welcome flow lands on home instead of closing the screen with nothing opened
                // after it.
                startActivity(Intent(activityContext(), HomeActivity::class.java))
                finish()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }
}
