/*
 * Drives playback on the TV through CastSessionHolder. It starts the chosen index, keeps the title
 * in step with playerState, and maps four buttons to play/pause, next, previous and stop.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.PlayerAction
import kotlinx.coroutines.launch

/** The remote of the cast session: plays item "playingIndex" of the list on the TV. */
class PlayerCastActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_cast)
        // Runs only on first creation, so recreating the activity, as on rotation, does not
        // restart the item.
        if (savedInstanceState == null) CastSessionHolder.playAt(this, intent.getIntExtra("playingIndex", 0))
        val title = findViewById<TextView>(R.id.playerTitle)
        lifecycleScope.launch {
            // An index outside the playlist shows an empty title.
            CastSessionHolder.playerState.collect { title.text = it.playlist.getOrNull(it.index)?.title ?: "" }
        }
        fun onClick(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }
        onClick(R.id.playerPlayPause) { CastSessionHolder.dispatch(PlayerAction.PlayPause) }
        onClick(R.id.playerNext) { CastSessionHolder.playAt(this, CastSessionHolder.playerState.value.index + 1) }
        // Both steps start from the index in the latest state; for example, index 0 gives -1 for
        // previous, and handling that bound is left to playAt.
        onClick(R.id.playerPrevious) { CastSessionHolder.playAt(this, CastSessionHolder.playerState.value.index - 1) }
        onClick(R.id.playerStop) {
            CastSessionHolder.dispatch(PlayerAction.Stop)
            finish()
        }
    }
}
