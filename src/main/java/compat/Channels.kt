/*
 * Holds the ids and builders for two notification channels: a general channel at default
 * importance and a casting channel at low importance, placed in its own group. Helper objects turn
 * off vibration, sound and lights on a channel object.
 */
package compat

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import util.AppLogger

/** The notification channels BaseApp creates: a default one and the silent casting one. */
const val DEFAULT_CHANNEL_ID = "default"
const val CASTING_CHANNEL_ID = "casting"
const val CASTING_GROUP_ID = "casting_group"

/**
 * prepare only writes a log line; it creates no channel.
 */
object ChannelSetup {
    fun prepare() = AppLogger.log("Creating a notification channel")
}

object ChannelFactory {
    fun createChannel() = NotificationChannel(DEFAULT_CHANNEL_ID, "General", NotificationManager.IMPORTANCE_DEFAULT)
}

object ChannelGroupRegistrar {
    fun register(manager: NotificationManager) = manager.createNotificationChannelGroup(NotificationChannelGroup(CASTING_GROUP_ID, "Casting"))
}

object ChannelBuilder {
    fun buildChannel() = NotificationChannel(CASTING_CHANNEL_ID, "Casting", NotificationManager.IMPORTANCE_LOW).apply { group = CASTING_GROUP_ID }
}

/**
 * These settings must be applied before the channel is passed to NotificationManager, because the
 * app cannot change them on a channel once it has been created.
 */
object ChannelVibrationConfigurator {
    fun configureVibration(channel: NotificationChannel) = channel.enableVibration(false)

    fun applyVibrationPattern(channel: NotificationChannel) {
        channel.vibrationPattern = null
    }
}

object ChannelSoundConfigurator {
    fun muteSound(channel: NotificationChannel) = channel.setSound(null, null)
}

object ChannelLightConfigurator {
    fun configureLights(channel: NotificationChannel) = channel.enableLights(false)
}

/** The callbacks run on the process's first ON_START. */
class LifecycleConfig(val onFirst: () -> Unit, val onSecond: () -> Unit, val third: (() -> Unit)?)
