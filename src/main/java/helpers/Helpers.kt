package helpers

import com.zenrevo.tvcast.screen.mirror.mirrorcast.tet.R

/** A type the main screen names; it holds nothing. */
class DialogHelper

/**
 * Language codes with names in their own script; each code has a flag below.
 */
object TutorialHelper {
    val languages = listOf("en" to "English", "es" to "Español", "fr" to "Français", "hi" to "हिन्दी", "pt" to "Português")
    private val flags = mapOf("en" to R.drawable.flag_en, "es" to R.drawable.flag_es, "fr" to R.drawable.flag_fr, "hi" to R.drawable.flag_hi, "pt" to R.drawable.flag_pt)

    /** The flag of [languageCode]; English's for a code it does not know. */
    fun imageFor(languageCode: String) = flags[languageCode] ?: R.drawable.flag_en
}
