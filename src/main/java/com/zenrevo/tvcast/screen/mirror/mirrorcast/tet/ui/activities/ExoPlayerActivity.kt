/*
 * Shows one ServiceState media entry on the phone: images go into an ImageView loaded from the
 * file path, and anything else goes into a VideoView with standard controls.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import base.BaseActivity
import util.ServiceState
import java.io.File

/** Plays item "selectedPosition" of the media list on the phone. */
class ExoPlayerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives -1, so getOrNull yields null and the screen closes at once; an
        // index past the end closes it the same way.
        val item = ServiceState.mediaList.getOrNull(intent.getIntExtra("selectedPosition", -1)) ?: return finish()
        if (item.mimeType.startsWith("image")) return setContentView(ImageView(this).apply { setImageURI(Uri.fromFile(File(item.path))) })
        val video = VideoView(this)
        setContentView(video)
        video.setMediaController(MediaController(this))
        video.setVideoPath(item.path)
        video.start()
    }
}
