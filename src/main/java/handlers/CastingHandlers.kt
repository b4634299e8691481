/*
 * Click and result handlers for the casting, mirroring and browser-mirroring screens, each a
 * ClickAction built around one lambda. Media buttons set the casting screen's kind flags and then
 * ask for media permission. Navigation buttons open the device list, mirroring, premium or
 * tutorial screens. The mirroring toggle asks the system for screen capture, and
 * LaunchResultListener starts MirroringService only when the result is granted. The dialog
 * listeners dismiss the AdManager's dialog, and ConfirmClickListener also runs its callback.
 */
package handlers

import ads.AdManager
import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import base.BaseActivity
import base.ClickAction
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.activity.BrowserMirroringActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.browsermirroring.service.MirroringService
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.PlayerAction
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.DeviceConnectionActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.PremiumActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ScreenCastingActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.ZenreVoActivity
import databinding.BrowserMirroringBinding
import databinding.MirroringScreenBinding

/** The casting screen opens the list of one kind of media once the files may be read. */
private fun ScreenCastingActivity.chooseMedia(video: Boolean, audio: Boolean) {
    // The flags are set before the permission request, so whatever the permission path opens reads
    // this choice: (true, false) means video, (false, true) audio and (false, false) photos.
    isVideo = video
    isAudio = audio
    requestMediaPermission()
}

/**
 * Read at click time, so it reflects whatever the display text shows at that moment.
 */
private val BrowserMirroringActivity.address get() = getBinding().displayText.text.toString()

class ExitFirstClickListener(index: Int, activity: ScreenCastingActivity) : ClickAction({ activity.chooseMedia(video = true, audio = false) })

/** On the casting screen the audio list; in the mirroring dialog, it closes the dialog. */
class ExitSecondClickListener private constructor(action: () -> Unit) : ClickAction(action) {
    constructor(index: Int, activity: ScreenCastingActivity) : this({ activity.chooseMedia(video = false, audio = true) })
    // This constructor only dismisses the manager's dialog, if one is set.
    constructor(manager: AdManager, activity: Activity, callback: () -> Unit) : this({ manager.dialog?.dismiss() })
}

/** On the casting screen the photo list; on the browser mirroring screen, back. */
class ExitThirdClickListener(index: Int, activity: BaseActivity) : ClickAction({
    /**
     * Any other BaseActivity, such as the browser mirroring screen, goes back instead.
     */
    if (activity is ScreenCastingActivity) activity.chooseMedia(video = false, audio = false) else activity.handleBackPressed()
})

/** On the casting screen browser mirroring; on the browser mirroring screen, copies the address. */
class ExitFourthClickListener(activity: BaseActivity, index: Int) : ClickAction({
    // On the browser mirroring screen this copies the address; every other activity opens that
    // screen.
    if (activity is BrowserMirroringActivity) activity.copyToClipboard(activity.address) else activity.open(BrowserMirroringActivity::class.java)
})

class ExitFifthClickListener(activity: BrowserMirroringActivity, index: Int) : ClickAction({ activity.shareText(activity.address) })

class CastButtonListener(index: Int, activity: ScreenCastingActivity) : ClickAction({ activity.open(DeviceConnectionActivity::class.java) })

class MirrorButtonListener(index: Int, activity: ScreenCastingActivity) : ClickAction({ activity.open(ZenreVoActivity::class.java) })

/**
 * startActivity throws when no app handles the cast settings action, and runCatching swallows
 * that, so the tap then does nothing.
 */
class BrowserButtonListener(index: Int, activity: ScreenCastingActivity) : ClickAction({
    runCatching { activity.startActivity(Intent(Settings.ACTION_CAST_SETTINGS)) }
})

class MirroringSecondClickListener(index: Int, activity: ZenreVoActivity) : ClickAction({ activity.openTutorials(2) })

class MirroringBottomListener(index: Int, binding: MirroringScreenBinding, activity: ZenreVoActivity) :
    ClickAction({ activity.open(BrowserMirroringActivity::class.java) })

/** Idle: asks for screen capture, whose grant starts mirroring. */
class ToggleClickListener(index: Int, activity: BrowserMirroringActivity) : ClickAction({
    // Opens the system's capture consent screen; its result goes to whatever callback
    // captureLauncher was registered with.
    activity.captureLauncher.launch(activity.getSystemService(MediaProjectionManager::class.java).createScreenCaptureIntent())
})

/** Running: stops mirroring. */
class ServiceToggleClickListener(index: Int, activity: BrowserMirroringActivity) : ClickAction({ MirroringService.stop(activity) })

class LaunchResultListener(private val index: Int, private val activity: BrowserMirroringActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // A cancelled or denied request does nothing; on a grant, the result code and the data
        // intent carrying the capture permission go to the service.
        if (result.resultCode == Activity.RESULT_OK) MirroringService.start(activity, result.resultCode, result.data)
    }
}

/**
 * Hands the tap to observeCastState on the casting screen.
 */
class CastingClickListener(index: Int, activity: ScreenCastingActivity) : ClickAction({ activity.observeCastState() })

class InfoClickListener(index: Int, activity: BrowserMirroringActivity) : ClickAction({ activity.openTutorials(3) })

class MirroringClickListener(index: Int, activity: ZenreVoActivity) : ClickAction({ activity.openCastSettings() })

class MirroringTopClickListener(index: Int, activity: ZenreVoActivity) : ClickAction({ activity.handleBackPressed() })

class BannerClickListener(index: Int, activity: BrowserMirroringActivity, binding: BrowserMirroringBinding) :
    ClickAction({ activity.open(PremiumActivity::class.java) })

/**
 * Sets isCasting on the casting screen it opens.
 */
class MirroringCastListener(index: Int, binding: MirroringScreenBinding, activity: ZenreVoActivity) :
    ClickAction({ activity.startActivity(Intent(activity, ScreenCastingActivity::class.java).putExtra("isCasting", true)) })

/**
 * Sends PlayerAction.PlayPause, not Stop, to the session.
 */
class StopCastListener(index: Int, activity: ScreenCastingActivity) : ClickAction({ CastSessionHolder.dispatch(PlayerAction.PlayPause) })

class MirrorClickListener(index: Int, activity: BrowserMirroringActivity, binding: BrowserMirroringBinding) :
    ClickAction({ activity.open(ZenreVoActivity::class.java) })

class CancelClickListener(manager: AdManager, activity: Activity, callback: () -> Unit) : ClickAction({ manager.dialog?.dismiss() })

class ConfirmClickListener(manager: AdManager, activity: Activity, callback: () -> Unit) : ClickAction({
    // The dialog is dismissed before the callback runs, so the callback runs with the dialog
    // already closing.
    manager.dialog?.dismiss()
    callback()
})

class DismissClickListener(manager: AdManager, activity: Activity, callback: () -> Unit, index: Int) : ClickAction({ manager.dialog?.dismiss() })
