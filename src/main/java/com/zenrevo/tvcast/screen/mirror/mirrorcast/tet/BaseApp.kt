/*
 * An Application class that installs the ad library's hooks, tracks the most recent activity, and
 * sets up notification channels and network monitoring. onCreate assigns static AdsManager fields
 * and runs initComponents. It then passes initializeOnce and registerNetworkMonitor as lambdas to
 * AppLifecycleManager, which it registers on the process lifecycle. Those lambdas read the
 * lateinit fields that initComponents fills, so that call must come first. The activity callbacks
 * share currentActivity and hasVisibleActivity.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

import ads.AdsManager
import adslifecycle.AdsLifecycleObserver
import application.BaseApplication
import compat.ChannelBuilder
import compat.ChannelFactory
import compat.ChannelGroupRegistrar
import compat.ChannelLightConfigurator
import compat.ChannelSetup
import compat.ChannelSoundConfigurator
import compat.ChannelVibrationConfigurator
import compat.LifecycleConfig
import dialog.AdLoadingDialog
import lifecycle.AppLifecycleManager
import locale.AppSettingsHolder
import locale.LocaleContextWrapper
import locale.LocaleHolder
import network.NetworkMonitor
import network.NetworkStatusHolder
import startup.AppInitializer

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.internal.measurement.X1_2

import kotlin.jvm.internal.Ref

class BaseApp : BaseApplication(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * The application context, which is null until onCreate assigns it.
         */
        @JvmField
        var appContext: Context? = null
    }

    lateinit var networkMonitoringUtil: NetworkMonitor

    var localeHolder: LocaleHolder? = null
    /**
     * Set before any step runs, so a step that throws is not retried on a later call.
     */
    var initialized = false
    lateinit var notificationManager: NotificationManager
    var settingsHolder: AppSettingsHolder? = null
    var currentActivity: Activity? = null
    /**
     * Set by any create, start or resume callback, and cleared only in onActivityDestroyed.
     */
    var hasVisibleActivity = false
    var adsLifecycleObserver: AdsLifecycleObserver? = null

    /**
     * This runs before onCreate; if locale wrapping throws, the unwrapped context is attached
     * instead.
     */
    override fun attachBaseContext(base: Context) {
        try {
            super.attachBaseContext(LocaleContextWrapper.wrap(base))
        } catch (_: Exception) {
            super.attachBaseContext(base)
        }
    }

    fun initializeOnce() {
        if (initialized) return
        initialized = true

        // Each step has its own try, so one failure does not skip the rest; every exception is
        // discarded.
        try {
            AppInitializer.initialize(this)
        } catch (_: Exception) {}

        try {
            registerActivityLifecycleCallbacks(this)
        } catch (_: Exception) {}

        try {
            // Both branches need Android O, where notification channels exist; the second also
            // registers a channel group before it builds a separately configured channel.
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.O) {
                ChannelSetup.prepare()
                val channel = ChannelFactory.createChannel()
                notificationManager.createNotificationChannel(channel)
            }

            if (sdkInt >= Build.VERSION_CODES.O) {
                ChannelGroupRegistrar.register(notificationManager)
                ChannelSetup.prepare()
                val channel = ChannelBuilder.buildChannel()
                ChannelVibrationConfigurator.configureVibration(channel)
                ChannelSoundConfigurator.muteSound(channel)
                ChannelLightConfigurator.configureLights(channel)
                ChannelVibrationConfigurator.applyVibrationPattern(channel)
                notificationManager.createNotificationChannel(channel)
            }
        } catch (_: Exception) {}
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this.applicationContext
        // The ref starts with a null element, and the controller fills it on each show.
        AdsManager.loadingDialogController = ProgressDialogController(Ref.ObjectRef<AdLoadingDialog>())
        AdsManager.remoteConfigListener = RemoteConfigListener()
        AdsManager.placementLock = object {}
        X1_2.k = MeasurementCallback()
        registerActivityLifecycleCallbacks(this)
        // This must come before the lambdas below, which use notificationManager and
        // networkMonitoringUtil.
        initComponents()

        // AppLifecycleManager decides when these lambdas run; the third setting is left null.
        AppLifecycleManager.lifecycleConfig = LifecycleConfig(
            { initializeOnce() },
            { registerNetworkMonitor() },
            null
        )
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleManager)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        currentActivity = activity
        hasVisibleActivity = true
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        hasVisibleActivity = true
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        hasVisibleActivity = true
    }

    override fun onActivityPaused(activity: Activity) {}

    /**
     * Clears the current activity, unless another one has already taken its place, but leaves
     * hasVisibleActivity set; only onActivityDestroyed resets it.
     */
    override fun onActivityStopped(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    /**
     * If another activity is current, this one was already replaced, so both fields are left
     * alone: when A opens B and A is later destroyed, currentActivity stays B.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity != null && currentActivity !== activity) return
        currentActivity = null
        hasVisibleActivity = false
    }

    /** Sets up what the app's screens and start callbacks use; later calls change nothing. */
    fun initComponents() {
        // settingsHolder is assigned third, so if an earlier step throws, the next call runs every
        // step again.
        if (settingsHolder != null) return
        notificationManager = getSystemService(NotificationManager::class.java)
        networkMonitoringUtil = NetworkMonitor(this)
        settingsHolder = AppSettingsHolder(this)
        localeHolder = LocaleHolder(settingsHolder!!)
    }

    /** Starts following the app's foreground state for its app-open ad; later calls change nothing. */
    fun initServices() {
        if (adsLifecycleObserver != null) return
        adsLifecycleObserver = AdsLifecycleObserver(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(adsLifecycleObserver!!)
    }

    /**
     * Seeds NetworkStatusHolder from the legacy activeNetworkInfo only below Android Q; from Q on
     * nothing is seeded here. The request is limited to Wi-Fi transport, and registration sits
     * outside the try, so its exceptions reach the caller.
     */
    fun registerNetworkMonitor() {
        val cm = networkMonitoringUtil.connectivityManager

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val activeNetwork = cm.activeNetworkInfo
                // No active network gives null, which counts as disconnected.
                NetworkStatusHolder.updateConnection(activeNetwork?.isConnected == true)
            }
        } catch (_: Exception) {}

        cm.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build(),
            networkMonitoringUtil
        )
    }
}
