package utils

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.MediaItem

object MediaUtils {
    /** A new list of [list]'s items, so the adapter sees a change. */
    fun toMediaItems(list: List<MediaItem>): List<MediaItem> = ArrayList(list)

    /** A folder's name as a category label. */
    fun formatName(key: String) = key.replaceFirstChar { it.uppercase() }
}
