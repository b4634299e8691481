/*
 * Runs the browser-mirroring screen. onCreate inflates the binding, loads a native ad, watches
 * BrowserMirroringState, registers the screen-capture launcher, reads any launch extra and
 * collects service messages while the lifecycle is at least STARTED. onServiceMessage turns each
 * new ServiceStatus into the toggle button's text, background and click listener. While mirroring
 * runs, it also builds and shows a stop dialog through AdManager. lastServiceStatus keeps the last
 * status handled so that an equal repeat is skipped, and the remaining helpers share text, copy to
 * the clipboard or share an image through a FileProvider URI.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity

import views.ViewFinder

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.MirroringState

import handlers.InfoClickListener

import androidx.lifecycle.lifecycleScope

import callbacks.ActionCallback

import callbacks.LaunchAction

import handlers.ExitFifthClickListener
import handlers.ExitFourthClickListener
import handlers.ExitSecondClickListener
import handlers.ExitThirdClickListener
import handlers.LaunchResultListener
import handlers.ServiceToggleClickListener
import handlers.ToggleClickListener

import handlers.BannerClickListener

import handlers.MirrorClickListener

import ads.AdManager
import util.AppLogger
import handlers.CancelClickListener
import handlers.ConfirmClickListener
import handlers.DismissClickListener
import utils.Analytics

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.flowWithLifecycle

import com.google.android.material.card.MaterialCardView
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.ServiceMessage
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.HomeActivity

import java.io.File

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import ads.NativeAdLoader

import base.BaseActivity

import databinding.BrowserMirroringBinding

class BrowserMirroringActivity : BaseActivity() {

    /**
     * Assigned first thing in onCreate; any getBinding() call before that throws because the
     * property is lateinit.
     */
    private lateinit var binding: BrowserMirroringBinding
    /**
     * Public and lateinit, so code outside this class can reach it, but reading it before onCreate
     * has run throws.
     */
    lateinit var captureLauncher: ActivityResultLauncher<Intent>

    fun getBinding(): BrowserMirroringBinding {
        return this.binding
    }

    /**
     * Null until the first status arrives; since null == status is false, that first status is
     * always applied.
     */
    private var lastServiceStatus: ServiceMessage.ServiceStatus? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = BrowserMirroringBinding.inflate(layoutInflater)
        setContentView(getBinding().root)
        Analytics.logScreen("browser_mirroring_screen", "AppBrowserActivity")
        NativeAdLoader.load(
            getBinding().adsWidget,
            hostActivity(),
            lifecycle,
            "BrowserMirroringNativeEnable",
            "BrowserMirroringNative",
            "native_small_right_cta"
        )
        // A launch from the notification resets the state to false before the observer is
        // attached, so the observer's first value is false.
        if (intent.getBooleanExtra("isFromNotification", false)) {
            BrowserMirroringState.liveData.value = false
        }
        // Tied to this activity's lifecycle, so the observer only gets values while the screen is
        // started and is removed on destroy.
        BrowserMirroringState.liveData.observe(
            this,
            BrowserMirroringState.StatusObserver(LaunchAction(1, this))
        )
        // The launcher asks for screen capture and the listener gets the answer; it must stay in
        // onCreate because registration after the activity starts is rejected.
        captureLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), LaunchResultListener(2, this))

        // Handles the intent that created the screen; intents delivered later go through
        // onNewIntent to the same method.
        handleLaunchIntent(getIntent())
        // flowWithLifecycle stops collection when the screen drops below STARTED and collects
        // again on return, so an equal status seen again is caught by the lastServiceStatus check.
        serviceMessageFlow.flowWithLifecycle(lifecycle)
            .onEach { onServiceMessage(it) }
            .launchIn(lifecycleScope)

        getBinding().actionIcon.setOnClickListener(ExitThirdClickListener(10, this))
        getBinding().secondaryButton.setOnClickListener(ExitFourthClickListener(this, 8))
        getBinding().runningAction.setOnClickListener(
            ExitFifthClickListener(
                this,
                8
            )
        )
        getBinding().bannerButton.setOnClickListener(BannerClickListener(3, this, binding))
        getBinding().mirrorButton.setOnClickListener(MirrorClickListener(2, this, binding))
        getBinding().infoButton.setOnClickListener(InfoClickListener(12, this))
    }

    fun handleLaunchIntent(intent: Intent?) {
        // On API 33 and above the extra is read through ActivityExtraCompat, and below that
        // through getParcelableExtra with the key "EXTRA_PARCELABLE"; a null intent gives null on
        // both paths.
        var extra: ActivityExtra? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent?.let { ActivityExtraCompat.read(it) } else intent?.getParcelableExtra<ActivityExtra>(
                "EXTRA_PARCELABLE"
            )
        if (extra == null) return
        // Only the Action case does anything; a missing extra or any other subtype leaves the
        // screen unchanged.
        if (extra is ActivityExtra.Action) {
            ActivityExtra.Action.perform(this)
        }
    }

    fun shareText(text: String) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            // Provide the text you want to share
            putExtra(Intent.EXTRA_TEXT, text)
            type = "text/plain"
        }

        // The chooser is always shown, even when only one app can take text/plain.
        val chooser = Intent.createChooser(intent, "Share via")
        startActivity(chooser)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLaunchIntent(intent)
    }

    /**
     * getBoolean returns false for a missing key, so only an explicit true for either flag takes
     * the first branch. There, NEW_TASK with CLEAR_TASK empties the task and starts HomeActivity
     * as its root before this screen finishes. Otherwise the screen just finishes.
     */
    override fun handleBackPressed() {
        Analytics.logEvent("main_screen_browser_mirroring_back")
        val extras: Bundle? = intent.extras
        if ((extras != null && extras.getBoolean("isFromNotification")) || (extras != null && extras.getBoolean(
                "isFromWelcome"
            ))
        ) {
            val mStartActivity = Intent(hostActivity(), HomeActivity::class.java)
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(mStartActivity)
            finish()
        } else {
            finish()
        }
    }

    /**
     * The base class sees every message first; only ServiceStatus changes this screen.
     */
    override fun onServiceMessage(serviceMessage: ServiceMessage) {
        super.onServiceMessage(serviceMessage)
        if (serviceMessage is ServiceMessage.ServiceStatus) {
            // An equal status is dropped, so the dialog is not rebuilt and the listeners are not
            // reset for a repeat.
            if (lastServiceStatus == serviceMessage) {
                return
            }

            binding.toggleButton.visibility = View.VISIBLE
            // A busy service keeps the button visible but disabled until a status with isBusy
            // false arrives.
            binding.toggleButton.isEnabled = !serviceMessage.isBusy

            // Either flag being true is enough for the running layout: isRunning true with
            // isActive false still shows Stop.
            if (serviceMessage.isRunning || MirroringState.isActive) {
                binding.toggleButton.text = getString(R.string.stop)
                binding.toggleButton.background =
                    hostActivity().getDrawable(R.drawable.shape_stop_button_bg)
                binding.runningIcon.visibility = View.VISIBLE
                binding.runningAction.visibility = View.VISIBLE
                binding.idleIcon.visibility = View.INVISIBLE

                // A fresh dialog view is inflated for each new running status instead of being
                // reused.
                val dialogManager = AdManager.getInstance()
                val activity = hostActivity()
                val callback = ActionCallback(17, this)
                // Inflated with no parent, so the root's layout params from the XML are not
                // applied here.
                val dialogView = activity.layoutInflater.inflate(R.layout.dialog_stop, null, false)

                // Same failure the generated view bindings report for a missing child view
                fun missingView(id: Int): Nothing {
                    val resourceName = dialogView.resources.getResourceName(id)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }

                // cardStop, tvStopHint and titleLabel are only checked for presence; their
                // references are not kept.
                ViewFinder.findChildViewById<MaterialCardView>(dialogView, R.id.cardStop)
                    ?: missingView(R.id.cardStop)
                val cancelButton: View =
                    ViewFinder.findChildViewById<AppCompatTextView>(dialogView, R.id.tvStopCancel)
                        ?: missingView(R.id.tvStopCancel)
                val exitButton: View =
                    ViewFinder.findChildViewById<AppCompatTextView>(dialogView, R.id.tvStopExit)
                        ?: missingView(R.id.tvStopExit)
                val confirmButton: View =
                    ViewFinder.findChildViewById<AppCompatTextView>(dialogView, R.id.tvStopConfirm)
                        ?: missingView(R.id.tvStopConfirm)
                val dismissButton: View =
                    ViewFinder.findChildViewById<AppCompatTextView>(dialogView, R.id.tvStopDismiss)
                        ?: missingView(R.id.tvStopDismiss)
                val messageText: TextView =
                    ViewFinder.findChildViewById<AppCompatTextView>(dialogView, R.id.tvStopMessage)
                        ?: missingView(R.id.tvStopMessage)
                ViewFinder.findChildViewById<AppCompatTextView>(dialogView, R.id.tvStopHint)
                    ?: missingView(R.id.tvStopHint)
                ViewFinder.findChildViewById<AppCompatTextView>(dialogView, R.id.titleLabel)
                    ?: missingView(R.id.titleLabel)

                // The layout root must be a ConstraintLayout, or this cast throws
                // ClassCastException.
                val layout = dialogView as ConstraintLayout
                // A dialog still open from an earlier running status is closed before it is replaced.
                dialogManager.dialog?.dismiss()
                dialogManager.dialog = AdManager.createDialog(dialogManager, activity, layout)
                // Copies whatever displayText shows at this moment; later changes to it do not
                // reach the dialog.
                messageText.text = getBinding().displayText.text
                // All four dialog buttons share the same dialogManager, activity and callback, so
                // each listener works on the same dialog instance.
                cancelButton.setOnClickListener(CancelClickListener(dialogManager, activity, callback))
                confirmButton.setOnClickListener(ConfirmClickListener(dialogManager, activity, callback))
                dismissButton.setOnClickListener(DismissClickListener(dialogManager, activity, callback, 1))
                exitButton.setOnClickListener(ExitSecondClickListener(dialogManager, activity, callback))
                dialogManager.dialog?.show()

                // While running, a tap goes to ServiceToggleClickListener; the idle branch below
                // puts ToggleClickListener in its place.
                binding.toggleButton.setOnClickListener(ServiceToggleClickListener(5, this))
            } else {
                binding.toggleButton.text = getString(R.string.start_now)
                binding.toggleButton.background =
                    hostActivity().getDrawable(R.drawable.shape_start_button_bg)
                binding.toggleButton.setOnClickListener(ToggleClickListener(6, this))
            }
            // Recorded only after the status has been applied, so the next equal status returns
            // early.
            lastServiceStatus = serviceMessage
        }
    }

    fun copyToClipboard(text: String) {
        // The clip is plain text labelled "Copied Text" and replaces the current primary clip.
        val clipboard = (getSystemService(CLIPBOARD_SERVICE)) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        AppLogger.showMessage(hostActivity(), getString(R.string.text_copied))
    }

    companion object {
        const val INITIAL_VALUE = 0

        @JvmStatic
        fun shareImageFile(file: File, activity: Activity) {
            // If the file is missing, nothing is shared and nothing is reported.
            if (file.exists()) {
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "image/*"

                    // Get the content URI for the image file
                    val photoURI: Uri = FileProvider.getUriForFile(
                        activity,
                        "${activity.applicationContext.packageName}.provider",
                        file
                    )

                    // Add flags to allow the receiving app to read the file
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    // Add the image URI
                    putExtra(Intent.EXTRA_STREAM, photoURI)
                }

                // Verify that the share intent can be resolved by at least one app
                if (shareIntent.resolveActivity(activity.packageManager) != null) {
                    // The chooser opens only when some activity resolves the intent; otherwise the
                    // call does nothing.
                    activity.startActivity(Intent.createChooser(shareIntent, "Image Share via"))
                }
            }
        }
    }
}
