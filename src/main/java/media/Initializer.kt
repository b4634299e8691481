package media

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder

/**
 * Call before casting so that buffering has already begun.
 */
object Initializer {
    /** The player buffers until a list is cast. */
    fun warmupPlayer() = CastSessionHolder.startBuffering()
}
