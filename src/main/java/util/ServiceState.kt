/*
 * running is backed by runningFlow, so setting it notifies collectors. mediaList is read-only and
 * changes only through setMediaList.
 */
package util

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.MediaItem
import kotlinx.coroutines.flow.MutableStateFlow

/** The casting service's state and the list it serves. */
object ServiceState {
    val runningFlow = MutableStateFlow(false)
    var running: Boolean
        get() = runningFlow.value
        set(value) {
            // Setting the same value again emits nothing, as StateFlow skips equal values.
            runningFlow.value = value
        }
    var listType = 0
    private var items: List<MediaItem> = emptyList()
    val mediaList: List<MediaItem> get() = items

    fun setMediaList(list: List<MediaItem>) {
        items = list
    }
}
