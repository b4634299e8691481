package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import media.MediaType

/** The videos of the phone, listed and cast as AudioActivity does the audio files. */
class VideoActivity : AudioActivity() {
    /**
     * Only the media type differs; the list and cast behaviour come from AudioActivity.
     */
    override val mediaType = MediaType.Video
}

/** The photos of the phone, listed and cast as AudioActivity does the audio files. */
class PhotoActivity : AudioActivity() {
    override val mediaType = MediaType.Image
}
