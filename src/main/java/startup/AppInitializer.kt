/*
 * Sets remote-config defaults at app start, copies interBackPress into the config preferences, and
 * starts the ad SDK.
 */
package startup

import admob.MobileAds
import android.app.Application
import android.content.Context
import remoteconfig.RemoteConfigStore

const val CONFIG_PREFS = "config"

object AppInitializer {
    /** Remote-config defaults, the settings read from them, and the ad SDK. */
    fun initialize(application: Application) {
        RemoteConfigStore.setDefaults(mapOf("interBackPress" to 5, "IsConnectionEnableOnBoarding" to true))
        // A value that is not a whole number falls back to 5.
        val interBackPress = RemoteConfigStore.getString("interBackPress").toIntOrNull() ?: 5
        application.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).edit().putInt("interBackPress", interBackPress).apply()
        MobileAds.initialize(application)
    }
}
