/*
 * A single query fills audiosByCategory in insertion order and then hands the caller a copy of the
 * full list.
 */
package media

import android.content.Context
import android.provider.MediaStore.MediaColumns
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.MediaItem

/** The media store's files of one type, all of them under ALL and one list per folder. */
class AudiosPicker(private val context: Context, private val type: MediaType) {
    val audiosByCategory = LinkedHashMap<String, ArrayList<MediaItem>>()

    fun fetchAudiosByCategory(callback: (ArrayList<MediaItem>) -> Unit) {
        val all = ArrayList<MediaItem>()
        val columns = arrayOf(MediaColumns.DISPLAY_NAME, MediaColumns.DATA, MediaColumns.DATE_MODIFIED, MediaColumns.MIME_TYPE, MediaColumns.BUCKET_DISPLAY_NAME)
        context.contentResolver.query(type.uri, columns, null, null, null)?.use {
            while (it.moveToNext()) {
                // DATE_MODIFIED is in seconds, so multiplying by 1000 gives milliseconds; null
                // text columns become empty strings.
                all += MediaItem(it.getString(0) ?: "", it.getString(1) ?: "", it.getLong(2) * 1000, it.getString(3) ?: "", it.getString(4) ?: "")
            }
        }
        // Cleared on each fetch, so repeat calls do not append duplicates. ALL is put first, so it
        // leads the map's iteration order.
        audiosByCategory.clear()
        audiosByCategory[ALL] = all
        all.forEach { audiosByCategory.getOrPut(it.folder) { ArrayList() }.add(it) }
        callback(ArrayList(all))
    }

    companion object {
        const val ALL = "All Audios"
    }
}
