/*
 * Supplies the fixed three-page onboarding list, each page pairing a title string, a body string
 * and an image resource; the same three pages come back for every listType value.
 */
package utils

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R
import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.data.models.TutorialsModel

object TutorialsData {
    /** The onboarding pages; the third is the device page. */
    fun getTutorials(listType: Int) = arrayListOf(
        TutorialsModel(R.string.tutorial1_title, R.string.tutorial1_text, R.drawable.img_tutorial1),
        TutorialsModel(R.string.tutorial2_title, R.string.tutorial2_text, R.drawable.img_tutorial2),
        TutorialsModel(R.string.tutorial3_title, R.string.connect_your_phone_to_screen, R.drawable.img_tve)
    )
}
