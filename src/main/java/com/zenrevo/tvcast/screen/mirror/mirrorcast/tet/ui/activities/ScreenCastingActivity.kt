/*
 * Shows the control screen while media is being cast or the screen is mirrored. onCreate reads the
 * mode flags from the launching intent, sets the title and chooses between the play/pause and
 * browser buttons. It keeps the icons in step by collecting CastSessionHolder.playerState and
 * calling refreshIcons again on resume. Starting a player runs loadAudios, then
 * checkPermissionAndStart, then openCastingPlayer. Both launchers must be registered in onCreate
 * before anything can launch them.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import handlers.CastingClickListener

import databinding.CastingScreenBinding

import handlers.BrowserButtonListener
import handlers.CastButtonListener
import handlers.ExitFirstClickListener
import handlers.ExitFourthClickListener
import handlers.ExitSecondClickListener
import handlers.ExitThirdClickListener
import handlers.MirrorButtonListener

import base.BaseCastingActivity
import handlers.StopCastListener

import ads.AdManager
import utils.Analytics
import util.AppLogger

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.HomeActivity

import device.DeviceListener

import ads.NativeAdLoader

import kotlinx.coroutines.launch

class ScreenCastingActivity : BaseCastingActivity() {

    /**
     * Set in onCreate; CastingStateListener reaches the play/pause button through it, so that
     * listener must not fire before onCreate.
     */
    lateinit var binding: CastingScreenBinding
    var deviceListener: DeviceListener? = null
    /**
     * Together with isAudio, picks the player screen in openCastingPlayer.
     */
    var isVideo: Boolean = false
    var isAudio: Boolean = false
    /**
     * The next three flags are filled from intent extras in onCreate and passed on to the player
     * screen.
     */
    var isCasting: Boolean = false
    var isMirroring: Boolean = false
    var isBrowserMirror: Boolean = false
    /**
     * Registered in onCreate; calling checkPermissionAndStart before then throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    lateinit var notificationLauncher: ActivityResultLauncher<String>
    lateinit var settingsLauncher: ActivityResultLauncher<Intent>

    override fun handleBackPressed() {
        // A missing extra or a missing isFromWelcome key both count as false, so only an explicit
        // true sends the user to HomeActivity before this screen closes.
        val bundle = intent.extras
        if (bundle != null) {
            val isFromWelcome = bundle.getBoolean("isFromWelcome")
            if (isFromWelcome) {
                startActivity(Intent(currentActivity(), HomeActivity::class.java))
                finish()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun showPlayingIcon() {
        binding.playPauseButton.setImageResource(R.drawable.ic_casting_pause_button)
    }

    override fun showStoppedIcon() {
        binding.playPauseButton.setImageResource(R.drawable.ic_casting_play_button)
    }

    override fun loadAudios() {
        checkPermissionAndStart()
    }

    /**
     * On Android 13 and later the notification permission is needed first. Without it, the request
     * goes out and notificationLauncher's callback opens the player only if the user grants it.
     * Earlier versions open the player directly.
     */
    fun checkPermissionAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (AppLogger.hasNotificationPermission(currentActivity())) {
                openCastingPlayer()
            } else {
                notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            openCastingPlayer()
        }
    }

    /**
     * Runs on every playerState emission and on each resume. The when checks connecting before
     * playing, so a session that is connecting and playing shows the loading icon.
     */
    fun refreshIcons(){
        when {
            CastSessionHolder.isConnecting() -> binding.playPauseButton.setImageResource(R.drawable.ic_casting_loading_button)
            castState().isPlaying() -> binding.playPauseButton.setImageResource(R.drawable.ic_casting_pause_button)
            else -> binding.playPauseButton.setImageResource(R.drawable.ic_casting_play_button)
        }

        // The browser icon shows whether system mirroring is active, whatever the value of
        // isCasting.
        if (CastSessionHolder.isMirroringActive(currentActivity())) {
            binding.browserButton.setImageResource(R.drawable.imp_icon_enable)
        }else{
            binding.browserButton.setImageResource(R.drawable.imp_icon_disable)
        }

        // Browser mirroring hides both controls no matter what the checks above chose.
        if (isBrowserMirror){
            binding.browserButton.visibility = View.GONE
            binding.playPauseButton.visibility = View.GONE
        }
    }

    /**
     * Shows an ad through AdManager; casting resumes only when the listener's onComplete runs.
     */
    fun observeCastState() {
        AdManager.getInstance().show(currentActivity(), CastingStateListener(this))
    }

    /**
     * A nested class rather than an inner one, so it holds the activity through an explicit
     * reference.
     */
    class CastingStateListener(private val activity: ScreenCastingActivity) :
        AdManager.Listener {
        override fun onComplete() {
            CastSessionHolder.resumeCasting()
            // Sets the pause icon right away rather than waiting for the next playerState
            // emission.
            activity.binding.playPauseButton.setImageResource(R.drawable.ic_casting_pause_button)
        }
    }

    fun openCastingPlayer() {
        // isVideo is checked before isAudio, so video wins if both are set. If neither is set, the
        // photo screen opens. Every branch passes the same three flags.
        if (isVideo) {
            val videoIntent = Intent(currentActivity(), VideoActivity::class.java)
            videoIntent.putExtra("isCasting", isCasting)
            videoIntent.putExtra("isMirroring", isMirroring)
            videoIntent.putExtra("isBrowserMirroring", isBrowserMirror)
            startActivity(videoIntent)
        }
        else if (isAudio) {
            val audioIntent = Intent(currentActivity(), AudioActivity::class.java)
            audioIntent.putExtra("isCasting", isCasting)
            audioIntent.putExtra("isMirroring", isMirroring)
            audioIntent.putExtra("isBrowserMirroring", isBrowserMirror)
            startActivity(audioIntent)
        }
        else {
            val photoIntent = Intent(currentActivity(), PhotoActivity::class.java)
            photoIntent.putExtra("isCasting", isCasting)
            photoIntent.putExtra("isMirroring", isMirroring)
            photoIntent.putExtra("isBrowserMirroring", isBrowserMirror)
            startActivity(photoIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CastingScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.logScreen("screen_casting_screen", "ScreenCastingActivity")

        NativeAdLoader.loadBanner(
            binding.adsWidget,
            currentActivity(),
            adManager,
            "ScreenCastingBannerEnable", "ScreenCastingRectangleBanner"
        )

        // Registered before the activity starts, as the Activity Result API requires. A denial
        // does nothing, so no player opens.
        notificationLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                if (isGranted) {
                    openCastingPlayer()
                }
            }

        settingsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }

        // With no extras, all three flags keep their false defaults.
        intent.extras?.let { bundle ->
            isCasting = bundle.getBoolean("isCasting", false)
            isMirroring = bundle.getBoolean("isMirroring", false)
            isBrowserMirror = bundle.getBoolean("isBrowserMirror", false)
        }

        // The title follows the priority casting, then mirroring, then browser mirroring. If no
        // flag is set, the layout's own title text stays.
        if (isCasting) {
            binding.titleText.text = getString(R.string.casting_your_video)
        } else {
            if (isMirroring) {
                binding.titleText.text = getString(R.string.mirrowing_your_screen)
                Analytics.logEvent("screen_mirroring_mirror_media")
            } else {
                if (isBrowserMirror) {
                    binding.titleText.text = getString(R.string.browser_mirroring)
                }
            }
        }

        // Keep the control icons in sync with the player state
        lifecycleScope.launch {
            // The collection is tied to lifecycleScope, so it stops when the activity is
            // destroyed.
            CastSessionHolder.playerState.collect {
                refreshIcons()
            }
        }

        binding.castButton.setOnClickListener(CastButtonListener(3, this))
        binding.actionsBar.apply {
            mirrorButton.setOnClickListener(MirrorButtonListener(2, this@ScreenCastingActivity))
            exitFirstButton.setOnClickListener(ExitFirstClickListener(5, this@ScreenCastingActivity))
            exitSecondButton.setOnClickListener(ExitSecondClickListener(5, this@ScreenCastingActivity))
            exitThirdButton.setOnClickListener(ExitThirdClickListener(6, this@ScreenCastingActivity))
            exitFourthButton.setOnClickListener(ExitFourthClickListener(this@ScreenCastingActivity, 7))
            castingButton.setOnClickListener(CastingClickListener(6, this@ScreenCastingActivity))
        }

        binding.browserButton.setOnClickListener(BrowserButtonListener(8, this))
        binding.playPauseButton.setOnClickListener(StopCastListener(4, this@ScreenCastingActivity))

        // The isCasting block below runs after this one and sets both visibilities again, so it
        // decides what shows when the screen is created.
        if (isBrowserMirror) {
            binding.browserButton.visibility = View.GONE
            binding.playPauseButton.visibility = View.GONE
        }

        if (!isCasting) {
            binding.playPauseButton.visibility = View.GONE
            binding.browserButton.visibility = View.VISIBLE
        } else {
            binding.browserButton.visibility = View.GONE
            binding.playPauseButton.visibility = View.VISIBLE
        }

        when {
            // Sets the starting icon from castState() alone, without the connecting check that
            // refreshIcons makes.
            castState().isPlaying() -> binding.playPauseButton.setImageResource(R.drawable.ic_casting_pause_button)
            else -> binding.playPauseButton.setImageResource(R.drawable.ic_casting_play_button)
        }
    }

    override fun onResume() {
        super.onResume()
        // Any exception from refreshIcons is caught here, and the screen keeps its current icons.
        try {
            refreshIcons()
        }catch (e:Exception){}
    }


}
