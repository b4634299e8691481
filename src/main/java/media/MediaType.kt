package media

import android.net.Uri
import android.provider.MediaStore

/** A kind of media, and where the media store keeps it. */
enum class MediaType(val uri: Uri) {
    /**
     * External-volume URIs; AudiosPicker queries the one for its type.
     */
    Audio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
    Video(MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
    Image(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
}
