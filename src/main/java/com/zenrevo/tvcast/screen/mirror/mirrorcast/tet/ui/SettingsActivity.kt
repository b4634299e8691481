package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import callbacks.WelcomeContract
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.TutorialsModel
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
import views.ViewFinder as ViewLookup
import java.util.ArrayList

class SettingsActivity : BaseActivity() {
    lateinit var binding: ActivitySettingsBinding
    lateinit var welcomeLauncher: ActivityResultLauncher<Intent>
    lateinit var settingsLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558446, null, false)

        // Required child views are checked in layout order; the first absent one aborts with its resource name
        fun requireView(id: Int): View = ViewLookup.findChildView(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Lookups whose result is discarded still enforce that the view exists and has the
        // expected type, failing with NullPointerException or ClassCastException otherwise.
        requireView(2131362030) as ConstraintLayout
        val topIcon = requireView(2131362197) as AppCompatImageView
        requireView(2131362213) as AppCompatImageView
        requireView(2131362217) as AppCompatImageView
        requireView(2131362220) as AppCompatImageView
        requireView(2131362221) as AppCompatImageView
        requireView(2131362222) as AppCompatImageView
        requireView(2131362223) as AppCompatImageView
        requireView(2131362224) as AppCompatImageView
        requireView(2131362225) as AppCompatImageView
        requireView(2131362226) as AppCompatImageView
        requireView(2131362227) as AppCompatImageView
        val exitThirdButton = requireView(2131362246) as AppCompatImageView
        val languageFlag = requireView(2131362257) as AppCompatImageView
        requireView(2131362272) as AppCompatImageView
        requireView(2131362299) as ConstraintLayout
        requireView(2131362301) as ConstraintLayout
        val exitSecondRow = requireView(2131362303) as ConstraintLayout
        requireView(2131362315) as ConstraintLayout
        val privacyRow = requireView(2131362316) as ConstraintLayout
        val exitFifthRow = requireView(2131362320) as ConstraintLayout
        val exitFourthRow = requireView(2131362328) as ConstraintLayout
        val feedbackRow = requireView(2131362329) as ConstraintLayout
        val rateRow = requireView(2131362331) as ConstraintLayout
        val languageRow = requireView(2131362332) as ConstraintLayout
        val mirrorRow = requireView(2131362333) as ConstraintLayout
        val exitFirstRow = requireView(2131362334) as ConstraintLayout
        val shareRow = requireView(2131362336) as ConstraintLayout
        val castRow = requireView(2131362342) as ConstraintLayout
        requireView(2131362344) as ConstraintLayout
        val lastRow = requireView(2131362630) as ConstraintLayout
        requireView(2131362660) as ScrollView
        // The inflated view itself is the root; the cast succeeds only if the layout's top element
        // is a ConstraintLayout.
        val rootLayout = view as ConstraintLayout
        requireView(2131362788) as ConstraintLayout
        requireView(2131362809) as AppCompatTextView
        requireView(2131362853) as AppCompatTextView
        val languageText = requireView(2131362868) as AppCompatTextView
        requireView(2131362888) as AppCompatTextView
        requireView(2131362898) as AppCompatTextView
        requireView(2131362900) as AppCompatTextView
        requireView(2131362931) as AppCompatTextView
        requireView(2131362936) as AppCompatTextView
        val versionText = requireView(2131362939) as AppCompatTextView
        binding = ActivitySettingsBinding(
            rootLayout, topIcon, exitThirdButton, languageFlag,
            exitSecondRow, privacyRow, exitFifthRow, exitFourthRow,
            feedbackRow, rateRow, languageRow, mirrorRow,
            exitFirstRow, shareRow, castRow, lastRow,
            languageText, versionText
        )
        // The root must be attached only after every required child has been found and the binding
        // built, so a missing view fails before anything is shown.
        setContentView(rootLayout)

        Analytics.logEvent("main_screen_setting")

        // Both launchers are registered during onCreate, before the activity is started, which the
        // activity result API requires.
        welcomeLauncher = registerForActivityResult(WelcomeContract(6), ResultCallback())
        settingsLauncher = registerForActivityResult(SettingsResultContract(3, this), ResultCallback())

        val settingsBinding = binding
        // On first launch this row is hidden, so its click listener is set but cannot be reached.
        if (viewModel().isFirstLaunch()) settingsBinding.exitFourthRow.visibility = View.GONE
        settingsBinding.versionText.text = "1.1.26"
        val languageCode = viewModel().selectedLanguage()
        // The label shows the raw selected-language value rather than a display name.
        settingsBinding.languageText.text = languageCode
        val tutorialModel: ArrayList<TutorialsModel> = TutorialHelper.tutorials
        // selectedLanguage is read again here rather than reusing languageCode, so both reads must
        // return the same value for the flag and label to match.
        settingsBinding.languageFlag.setImageResource(TutorialHelper.imageFor(viewModel().selectedLanguage()))

        settingsBinding.exitThirdButton.setOnClickListener(ExitThirdClickListener(1, this@SettingsActivity))
        settingsBinding.exitFourthRow.setOnClickListener(ExitFourthClickListener(this, 1))
        settingsBinding.exitFifthRow.setOnClickListener(ExitFifthClickListener(this, 1))
        settingsBinding.languageRow.setOnClickListener(LanguageClickListener(2, this@SettingsActivity))
        settingsBinding.shareRow.setOnClickListener(ShareClickListener(1, this@SettingsActivity))
        settingsBinding.rateRow.setOnClickListener(RateClickListener(1, this@SettingsActivity))
        settingsBinding.privacyRow.setOnClickListener(PrivacyClickListener(0, this@SettingsActivity))
        settingsBinding.feedbackRow.setOnClickListener(FeedbackClickListener(1, this@SettingsActivity))
        // This listener receives the binding rather than the activity, so it can act only on the
        // bound views.
        settingsBinding.castRow.setOnClickListener(CastClickListener(0, settingsBinding))
        settingsBinding.mirrorRow.setOnClickListener(MirrorClickListener(0, this@SettingsActivity))
        settingsBinding.exitFirstRow.setOnClickListener(ExitFirstClickListener(0, this@SettingsActivity))
        settingsBinding.exitSecondRow.setOnClickListener(ExitSecondClickListener(0, this@SettingsActivity))
    }

    companion object {
        const val DEFAULT_STATE: Int = 0
    }

    /**
     * Back returns to HomeActivity only when this screen was opened with isFromWelcome set to
     * true; a missing extras bundle or a missing or false flag just closes the screen.
     */
    override fun handleBackPressed() {
        val bundleToGet = intent.extras
        if (bundleToGet != null) {
            if (bundleToGet.getBoolean("isFromWelcome")) {
                // HomeActivity is started before finish so the task is not left empty when this
                // screen closes.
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
