package base

import media.AudiosPicker
import adapters.MediaAdapter
import utils.InputController
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities.AudioActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The base of the casting screens: the player's state and the media-read permission. */
open class BaseCastingActivity : BaseActivity() {

    private val mediaPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (it.values.all { granted -> granted }) loadAudios()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // What a DI framework's generated base does: the @Inject fields are set before onCreate's body.
        if (this is AudioActivity) {
            audiosPicker = AudiosPicker(this, mediaType)
            inputController = InputController(this)
            mediaAdapter = MediaAdapter()
            mainCoroutineDispatcher = Dispatchers.Main
        }
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        lifecycleScope.launch {
            CastSessionHolder.playerState.collect { if (it.isPlaying) showPlayingIcon() else showStoppedIcon() }
        }
        if (this is AudioActivity) requestMediaPermission()
    }

    /** Calls [loadAudios] once the media files may be read, asking for that first if needed. */
    fun requestMediaPermission() {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (permissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) loadAudios()
        else mediaPermission.launch(permissions)
    }

    /** The screen's title is its label. */
    fun setupViews() {
        findViewById<TextView>(R.id.titleText).text = title
    }

    open fun loadAudios() {}
    open fun showPlayingIcon() {}
    open fun showStoppedIcon() {}
}
