/*
 * Shows the device's audio files in a list or two-column grid, filters them by category and by a
 * name search, and hands the chosen file to a cast player or a local player. Loading goes through
 * loadAudios, which either fetches from the AudiosPicker or takes its cached "All Audios" list.
 * sortAudios then orders mediaItems by the saved preference, submits it to the adapter and
 * rebuilds the category strip. mediaItems holds the current category, while the adapter's
 * currentList holds what is on screen after search filtering, and both play paths index into that
 * list. Icon images and visibility depend on the isCasting and isBrowserMirroring extras and on
 * the connection and session state, and are refreshed in onResume.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.ui.activities

import media.Initializer

import databinding.AudioBinding

import media.AudiosPicker

import media.CategoryItem

import base.BaseCastingActivity

import adapters.CategoryListAdapter
import adapters.MediaAdapter

import media.MediaType

import utils.InputController
import utils.MediaUtils
import utils.Analytics
import util.ServiceState

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.BackgroundService
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.CastSessionHolder
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.castingnew.server.ServerEvent
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.MediaItem

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Open class: a subclass can override mediaType, which is sent with PlaybackTypeEvent and put on
 * the cast player intent by name.
 */
open class AudioActivity : BaseCastingActivity() {

    private companion object {
        /**
         * Sort preference used when none is saved; 0 selects newest first by timeInMillis in
         * sortAudios.
         */
        private const val DEFAULT_SORT_ORDER = 0
    }

    open val mediaType = MediaType.Audio
    private lateinit var binding: AudioBinding
    /**
     * The full list of the selected category, reassigned by loadAudios and category clicks and
     * sorted in place; search filters a copy for display and never shrinks this list.
     */
    private lateinit var mediaItems: ArrayList<MediaItem>
    /**
     * Set only by a long press and never cleared, so every later openPlayer call finds the row by
     * this item's path instead of selectedIndex.
     */
    private lateinit var mMediaItem: MediaItem

    @Inject
    lateinit var audiosPicker: AudiosPicker

    @Inject
    lateinit var inputController: InputController

    @Inject
    lateinit var mediaAdapter: MediaAdapter

    @Inject
    lateinit var mainCoroutineDispatcher: MainCoroutineDispatcher

    /**
     * Position in the adapter's currentList of the last tapped or long-pressed row, not an index
     * into mediaItems.
     */
    private var selectedIndex = 0
    private var isCasting = false
    private var isBrowserMirroring = false

    private lateinit var activityLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            AudioBinding.inflate(
                layoutInflater,
                null,
                false,
            )
        setContentView(binding.root)

        Analytics.logScreen("audio_screen", "AudioActivity")

        // Result launchers must be registered before the activity is started, so this happens in
        // onCreate; the result callback does nothing.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }

        // Get cast parameters
        intent.extras?.let { bundle ->
            isCasting = bundle.getBoolean("isCasting", false)
            isBrowserMirroring = bundle.getBoolean("isBrowserMirroring", false)
            bundle.getBoolean("isMirroring", false)
        }

        // Update UI visibility based on casting status
        if (!isCasting) {
            binding.playIcon.visibility = View.GONE
            binding.castIcon.visibility = View.VISIBLE
        } else {
            binding.castIcon.visibility = View.GONE
            binding.playIcon.visibility = View.VISIBLE
        }

        // Browser mirroring hides both icons, whichever one isCasting chose above.
        if (isBrowserMirroring) {
            binding.castIcon.visibility = View.GONE
            binding.playIcon.visibility = View.GONE
        }

        // Set initial play icon state
        if (connectionChecker.isOnline()) binding.playIcon.setImageResource(R.drawable.ic_play_online)
        else binding.playIcon.setImageResource(R.drawable.ic_play_offline)

        // Initialize media items list
        mediaItems = ArrayList()

        // Setup RecyclerView
        val useListView = appPreferences.sharedPreferences.getBoolean("key_isaudio_listview", true)
        // The preference defaults to true, so a single-column list is used unless it was saved as
        // false, which gives a two-column grid; spanCount below is kept equal to that column
        // count.
        val layoutManager = if (useListView) LinearLayoutManager(appContext) else GridLayoutManager(appContext, 2)
        binding.mediaList.apply {
            // With no item animator, lists resubmitted by search or category changes redraw
            // without change animations.
            itemAnimator = null
            this.layoutManager = layoutManager
        }
        mediaAdapter.spanCount = if (useListView) 1 else 2
        ServiceState.listType = 3
        binding.mediaList.adapter=mediaAdapter


            // Setup UI components
        setupViews()

        // Update UI based on cast state
        if (CastSessionHolder.isConnected()) binding.playIcon.setImageResource(R.drawable.ic_disconnect)
        else if (connectionChecker.isOnline()) binding.playIcon.setImageResource(R.drawable.ic_play_online)
        else binding.playIcon.setImageResource(R.drawable.ic_play_offline)
        // Runs after setupViews and overrides the first play icon choice: a connected cast session
        // shows the disconnect image even when online. Both images are worked out again in
        // onResume.
        if (CastSessionHolder.isSessionActive(appContext)) binding.castIcon.setImageResource(R.drawable.ic_session_active) else binding.castIcon.setImageResource(R.drawable.ic_session_inactive)

        // Hide/show cast icons based on browser mirroring state
        if (isBrowserMirroring) {
            binding.castIcon.visibility = View.GONE
            binding.playIcon.visibility = View.GONE
        }

        // Setup click listeners
        binding.backButton.setOnClickListener  { finish() }
        binding.clearButton.setOnClickListener {
            binding.searchInput.text?.clear()
        }

        // The cast icon always opens the device connection screen, whatever the session state.
        binding.castIcon.setOnClickListener { startActivity(Intent(appContext, DeviceConnectionActivity::class.java)) }

        binding.playIcon.setOnClickListener {
            if (connectionChecker.isOnline()) openPlayer()
            else startActivity(Intent(appContext, DeviceConnectionActivity::class.java))
        }

        // Swaps the title for the search input and shows the clear button; closeSearch reverses
        // this.
        binding.searchButton.setOnClickListener {
            binding.searchInput.visibility = View.VISIBLE
            binding.titleText.visibility = View.GONE
            binding.searchButton.visibility = View.GONE
            binding.clearButton.visibility = View.VISIBLE
            binding.searchInput.requestFocus()
        }

        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The query is lowercased with Locale.ROOT and matched as a substring of each
                // lowercased name in mediaItems, so "ROCK" matches "Soft Rock.mp3"; an empty query
                // matches every item and shows the whole category again.
                val query = s?.toString().orEmpty().lowercase(Locale.ROOT)
                mediaAdapter.submitList(MediaUtils.toMediaItems(mediaItems.filter { it.name.lowercase(Locale.ROOT).contains(query) }))
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })


        // Setup media item click listeners
        mediaAdapter.onItemClickListener = { position: Int ->
            selectedIndex = position
            if (connectionChecker.isOnline()) {
                inputController.dismissKeyboard(binding.searchInput)
                // position indexes exactly the rows shown, including a filtered search result;
                // mediaItems keeps the whole category for later searches.
                playAudio(mediaAdapter.currentList[position])
            } else startActivity(Intent(appContext, DeviceConnectionActivity::class.java))
        }

        // A long press records both the position and the item itself, and openPlayer then prefers
        // the item's path.
        mediaAdapter.onItemLongClickListener = { mediaItem: MediaItem, position: Int ->
            selectedIndex = position
            mMediaItem = mediaItem
            if (connectionChecker.isOnline()) openPlayer()
            else startActivity(Intent(appContext, DeviceConnectionActivity::class.java))
        }
    }

    /**
     * Uses the picker's cached map when it has entries, otherwise fetches and continues in the
     * callback; either way sortAudios finishes the load and hides the progress bar. A missing "All
     * Audios" key gives an empty list, and any exception is caught and ignored.
     */
    override fun loadAudios() {
        try {
            binding.progressBar.visibility = View.VISIBLE
            when {
                audiosPicker.audiosByCategory.isEmpty() -> {
                    audiosPicker.fetchAudiosByCategory { loadedItems: ArrayList<MediaItem> ->
                        mediaItems = loadedItems
                        sortAudios()
                    }
                }

                else -> {
                    mediaItems = audiosPicker.audiosByCategory["All Audios"] ?: arrayListOf()
                    sortAudios()
                }
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Calls Initializer.warmupPlayer and starts BackgroundService before checking the session.
     * With a connected session it publishes the on-screen list to ServiceState inside
     * coroutineScope. On mainCoroutineDispatcher it then emits the media list, then the playback
     * type, then opens PlayerCastActivity. Without a connection it goes to the device connection
     * screen.
     */
    private fun playAudio(audio: MediaItem) {
        Initializer.warmupPlayer()
        appContext.startService(Intent(appContext, BackgroundService::class.java))
        if (CastSessionHolder.isConnected()) {
            binding.playIcon.setImageResource(R.drawable.ic_disconnect)
            coroutineScope.launch {
                ServiceState.setMediaList(MediaUtils.toMediaItems(mediaAdapter.currentList))
                withContext(mainCoroutineDispatcher) {
                    // An empty published list emits no events and opens no player.
                    if (ServiceState.mediaList.isNotEmpty()) {
                        CastSessionHolder.emit(ServerEvent.MediaListEvent(ServiceState.mediaList.map { it.convertToMediaItem() }))
                        // The index is the first entry whose path equals the chosen item's path,
                        // or -1 when none does; two entries with the same path resolve to the
                        // first.
                        val index = ServiceState.mediaList.indexOfFirst { it.path == audio.path }
                        CastSessionHolder.emit(ServerEvent.PlaybackTypeEvent(mediaType))
                        startActivity(Intent(appContext, PlayerCastActivity::class.java).apply {
                            putExtra("playingIndex", index)
                            putExtra("mediaType", mediaType.name)
                        })
                    }
                }
            }
        } else {
            binding.playIcon.setImageResource(R.drawable.ic_play_online)
            startActivity(Intent(appContext, DeviceConnectionActivity::class.java))
        }
    }

    /**
     * Publishes the adapter's current list to ServiceState, then opens the player at the index
     * whose path matches mMediaItem (-1 when nothing matches), or at selectedIndex when no row
     * was long-pressed.
     */
    private fun openPlayer() {
        inputController.dismissKeyboard(binding.searchInput)
        ServiceState.setMediaList(MediaUtils.toMediaItems(mediaAdapter.currentList))
        // For example, if a long-pressed item's path sits at position 3 of the published list,
        // selectedPosition is 3 even after a later tap has set selectedIndex to 0.
        val selectedPosition = if (::mMediaItem.isInitialized) ServiceState.mediaList.indexOfFirst { it.path == mMediaItem.path } else selectedIndex
        startActivity(Intent(appContext, ExoPlayerActivity::class.java).putExtra("selectedPosition", selectedPosition))
    }

    /**
     * These overrides of base-class hooks set only the play icon image; the cast icon is left as
     * it is.
     */
    override fun showPlayingIcon() {
        binding.playIcon.setImageResource(R.drawable.ic_play_online)
    }

    override fun showStoppedIcon() {
        binding.playIcon.setImageResource(R.drawable.ic_play_offline)
    }

    /**
     * requestFocus returns false while the search input is GONE, so with the search closed, back
     * finishes the activity.
     */
    override fun handleBackPressed() {
        // An open search field takes focus and is closed first
        if (binding.searchInput.requestFocus()) {
            closeSearch()
        } else {
            finish()
        }
    }

    private fun closeSearch() {
        // Clearing the text fires the watcher with an empty query, which resubmits the whole
        // mediaItems list.
        binding.searchInput.setText("")
        binding.titleText.visibility = View.VISIBLE
        binding.searchButton.visibility = View.VISIBLE
        binding.searchInput.visibility = View.GONE
        inputController.hideKeyboard(binding.searchInput)
        // Applies the same visibility rules as onCreate: isCasting picks one icon, then browser
        // mirroring hides both.
        if (isCasting) {
            binding.castIcon.visibility = View.GONE
            binding.playIcon.visibility = View.VISIBLE
        } else {
            binding.playIcon.visibility = View.GONE
            binding.castIcon.visibility = View.VISIBLE
        }

        if (isBrowserMirroring) {
            binding.castIcon.visibility = View.GONE
            binding.playIcon.visibility = View.GONE
        }
    }

    /**
     * Created on first use and reused by every setupCategories call, including the rebuild after
     * each category click.
     */
    private val categoryAdapter by lazy { CategoryListAdapter() }

    private fun setupCategories() {
        binding.categoryList.adapter = categoryAdapter

        // One category per key of the picker's map, in the map's iteration order, with display
        // names from MediaUtils.formatName.
        val categories = audiosPicker.audiosByCategory.map {
            CategoryItem(
                key = it.key,
                name = MediaUtils.formatName(it.key)
            )
        }.toMutableList()

        // Move the "All" category to the front, labelled with the item count
        categories.firstOrNull { it.key == "All Audios" }
            ?.let { oldItem ->
                categories.remove(oldItem)
                // The "All" label counts the "All Audios" entry, whichever category is shown.
                val modifiedItem = oldItem.copy(
                    name = "All (${audiosPicker.audiosByCategory.getValue(oldItem.key).size})"
                )
                // If "All Audios" holds 42 entries, the front item reads "All (42)"; getValue
                // cannot fail here because the key was taken from the same map.
                categories.add(0, modifiedItem)
            }

        categoryAdapter.setItems(categories)

        // Selecting a category replaces mediaItems with that list, or an empty list for an unknown
        // key. It then rebuilds the categories.
        categoryAdapter.onCategoryClick = { key: String ->
            mediaItems = audiosPicker.audiosByCategory[key] ?: arrayListOf()
            mediaAdapter.submitList(MediaUtils.toMediaItems(mediaItems))
            setupCategories()
        }
    }

    private fun sortAudios() {
        try {
            // Values outside 0 to 3 leave the order unchanged, and lists of zero or one item skip
            // sorting.
            when (appPreferences.sharedPreferences.getInt("key_audio_sorting_order", DEFAULT_SORT_ORDER)) {
                0 -> if (mediaItems.size > 1) mediaItems.sortWith(DescendingTimeComparator())

                1 -> if (mediaItems.size > 1) mediaItems.sortWith(AscendingTimeComparator())

                2 -> if (mediaItems.size > 1) mediaItems.sortWith(AscendingNameComparator())

                3 -> if (mediaItems.size > 1) mediaItems.sortWith(DescendingNameComparator())
            }
            // The progress bar shown by loadAudios is hidden only here, after sorting succeeds.
            binding.progressBar.visibility = View.GONE
            mediaAdapter.submitList(MediaUtils.toMediaItems(mediaItems))

            // Categories are rebuilt after sorting, once the "All Audios" entry is loaded.
            setupCategories()
        } catch (_: Exception) {

        }
    }

    /**
     * Recomputes both icon images on every return to the screen, for example after connecting in
     * DeviceConnectionActivity; any exception is caught and ignored.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (CastSessionHolder.isConnected()) {
                binding.playIcon.setImageResource(R.drawable.ic_disconnect)
            } else {
                if (connectionChecker.isOnline()) binding.playIcon.setImageResource(R.drawable.ic_play_online)
                else binding.playIcon.setImageResource(R.drawable.ic_play_offline)
            }
            if (CastSessionHolder.isSessionActive(appContext)) binding.castIcon.setImageResource(R.drawable.ic_session_active)
            else binding.castIcon.setImageResource(
                R.drawable.ic_session_inactive
            )
        } catch (ignored: Exception) {

        }
    }

    /**
     * Oldest first: items with timeInMillis 300, 100 and 200 sort to 100, 200, 300.
     */
    private class AscendingTimeComparator : Comparator<MediaItem> {
        override fun compare(a: MediaItem, b: MediaItem): Int {
            return (a.timeInMillis).compareTo(b.timeInMillis)
        }
    }

    /**
     * Names are lowercased with Locale.ROOT, so "apple" sorts before "Banana", whereas a plain
     * compareTo would put uppercase letters first.
     */
    private class AscendingNameComparator : Comparator<MediaItem> {
        override fun compare(a: MediaItem, b: MediaItem): Int {
            return (a.name.lowercase(Locale.ROOT)).compareTo(b.name.lowercase(Locale.ROOT))
        }
    }

    /**
     * Swapping the operands reverses the order: times 100, 300 and 200 sort to 300, 200, 100, the
     * default newest-first order.
     */
    private class DescendingTimeComparator : Comparator<MediaItem> {
        override fun compare(a: MediaItem, b: MediaItem): Int {
            return (b.timeInMillis).compareTo(a.timeInMillis)
        }
    }

    /**
     * The reverse of AscendingNameComparator, still case-insensitive, so "Banana" comes before
     * "apple".
     */
    private class DescendingNameComparator : Comparator<MediaItem> {
        override fun compare(a: MediaItem, b: MediaItem): Int {
            return (b.name.lowercase(Locale.ROOT)).compareTo(a.name.lowercase(Locale.ROOT))
        }
    }
}
