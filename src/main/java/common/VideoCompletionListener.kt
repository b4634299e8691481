package common

import android.media.MediaPlayer
import android.widget.VideoView

/** Plays the background video again from its start when it ends. */
class VideoCompletionListener(private val videoView: VideoView) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        // Rewinds first, so start plays from the beginning and the video loops.
        videoView.seekTo(0)
        videoView.start()
    }
}
