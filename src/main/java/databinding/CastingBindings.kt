/*
 * View holders for the casting, mirroring, media-list and browser-mirroring layouts. Each looks up
 * its views once on the root it is given, and the casting screen nests a holder for its action
 * bar.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarilin.adsmain.widgets.AdsUiWidget
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R

// The views of each layout, as view binding would generate them.

class CastingScreenBinding(val root: View) {
    val adsWidget: AdsUiWidget = root.findViewById(R.id.adsWidget)
    val titleText: TextView = root.findViewById(R.id.titleText)
    /**
     * playPauseButton and browserButton are ImageViews, while castButton stays a plain View.
     */
    val playPauseButton: ImageView = root.findViewById(R.id.playPauseButton)
    val browserButton: ImageView = root.findViewById(R.id.browserButton)
    val castButton: View = root.findViewById(R.id.castButton)
    /**
     * Built after the fields above, from the actionsBar view, so its lookups search only that
     * subtree.
     */
    val actionsBar = ActionsBar(root.findViewById(R.id.actionsBar))

    /**
     * Its ids must sit inside actionsBar; the same ids placed elsewhere on the screen are not
     * found through it.
     */
    class ActionsBar(val root: View) {
        val mirrorButton: View = root.findViewById(R.id.mirrorButton)
        val exitFirstButton: View = root.findViewById(R.id.exitFirstButton)
        val exitSecondButton: View = root.findViewById(R.id.exitSecondButton)
        val exitThirdButton: View = root.findViewById(R.id.exitThirdButton)
        val exitFourthButton: View = root.findViewById(R.id.exitFourthButton)
        val castingButton: View = root.findViewById(R.id.castingButton)
    }

    companion object {
        /**
         * Parentless inflate: the root gets no layout params from its XML until it is attached.
         */
        fun inflate(inflater: LayoutInflater) = CastingScreenBinding(inflater.inflate(R.layout.activity_casting_screen, null))
    }
}

/**
 * Mirroring options: five plain Views plus the ad widget.
 */
class MirroringScreenBinding(val root: View) {
    val adsWidget: AdsUiWidget = root.findViewById(R.id.adsWidget)
    val mirroringButton: View = root.findViewById(R.id.mirroringButton)
    val secondOption: View = root.findViewById(R.id.secondOption)
    val topOption: View = root.findViewById(R.id.topOption)
    val castOption: View = root.findViewById(R.id.castOption)
    val bottomOption: View = root.findViewById(R.id.bottomOption)

    companion object {
        fun inflate(inflater: LayoutInflater) = MirroringScreenBinding(inflater.inflate(R.layout.activity_mirroring_screen, null))
    }
}

/**
 * The media-list screen: two RecyclerViews, a search field with its buttons, and title, back and
 * progress views.
 */
class AudioBinding(val root: View) {
    val playIcon: ImageView = root.findViewById(R.id.playIcon)
    val castIcon: ImageView = root.findViewById(R.id.castIcon)
    val mediaList: RecyclerView = root.findViewById(R.id.mediaList)
    val categoryList: RecyclerView = root.findViewById(R.id.categoryList)
    val searchInput: EditText = root.findViewById(R.id.searchInput)
    val searchButton: View = root.findViewById(R.id.searchButton)
    val clearButton: View = root.findViewById(R.id.clearButton)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val backButton: View = root.findViewById(R.id.backButton)
    val progressBar: View = root.findViewById(R.id.progressBar)

    companion object {
        // When attachToParent is true, LayoutInflater returns the parent instead of the new
        // layout, so root is the parent and the lookups search all of it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            AudioBinding(inflater.inflate(R.layout.activity_audio, parent, attachToParent))
    }
}

/**
 * toggleButton is typed Button and displayText TextView; the other views are plain Views.
 */
class BrowserMirroringBinding(val root: View) {
    val adsWidget: AdsUiWidget = root.findViewById(R.id.adsWidget)
    val actionIcon: View = root.findViewById(R.id.actionIcon)
    val secondaryButton: View = root.findViewById(R.id.secondaryButton)
    val runningAction: View = root.findViewById(R.id.runningAction)
    val bannerButton: View = root.findViewById(R.id.bannerButton)
    val mirrorButton: View = root.findViewById(R.id.mirrorButton)
    val infoButton: View = root.findViewById(R.id.infoButton)
    val toggleButton: Button = root.findViewById(R.id.toggleButton)
    val runningIcon: View = root.findViewById(R.id.runningIcon)
    val idleIcon: View = root.findViewById(R.id.idleIcon)
    val displayText: TextView = root.findViewById(R.id.displayText)

    companion object {
        fun inflate(inflater: LayoutInflater) = BrowserMirroringBinding(inflater.inflate(R.layout.activity_browser_mirroring, null))
    }
}
