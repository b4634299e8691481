/*
 * The two playback states, playing or stopped, each a single object.
 */
package media

sealed class MediaState {
    object MediaPlaying : MediaState()
    object MediaStopped : MediaState()
}
