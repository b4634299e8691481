/*
 * Plain data for tutorial pages and media-store files; convertToMediaItem keeps only a file's name
 * and MIME type for CastMedia.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastMedia

data class TutorialsModel(val titleRes: Int, val textRes: Int, val imageRes: Int)

/** A file of the phone's media store. */
data class MediaItem(val name: String, val path: String, val timeInMillis: Long, val mimeType: String, val folder: String) {
    fun convertToMediaItem() = CastMedia(name, mimeType)
}
