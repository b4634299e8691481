package locale

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import java.util.Locale

/** The app's settings; the chosen language among them. */
class AppSettingsHolder(context: Context) {
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** True until the user has chosen a language. */
    fun isFirstLaunch() = !sharedPreferences.contains(KEY_LANGUAGE)

    /**
     * English while no language is stored.
     */
    fun selectedLanguage(): String = sharedPreferences.getString(KEY_LANGUAGE, null) ?: "en"

    /**
     * apply() writes in the background, but a read straight after already sees the new value.
     */
    fun selectLanguage(code: String) = sharedPreferences.edit().putString(KEY_LANGUAGE, code).apply()

    companion object {
        const val KEY_LANGUAGE = "language"
    }
}

class LocaleHolder(private val settings: AppSettingsHolder) {
    /**
     * Read on every access, so a new choice shows without a new holder.
     */
    val locale: Locale get() = Locale(settings.selectedLanguage())
}

object LocaleContextWrapper {
    /** A context in the language the user chose; the context itself while none is chosen. */
    fun wrap(context: Context): Context {
        val settings = AppSettingsHolder(context)
        // Before any choice, the device's own locale is kept.
        if (settings.isFirstLaunch()) return context
        // A copy, so the context's own configuration is not changed.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(LocaleHolder(settings).locale)
        return context.createConfigurationContext(configuration)
    }
}
