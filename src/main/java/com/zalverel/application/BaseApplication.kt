/*
 * Stores the application instance and context in companion fields, then starts Koin dependency
 * injection and PianoClient. It initializes the SDKs only when no welcome screen is configured or
 * the welcome screen was already confirmed. Its activity lifecycle callbacks keep the most recent
 * lifecycle event of any activity in lifeCycle. onTrimMemory uses that value to set
 * wasInBackground when the last event was a stop.
 */
package com.zalverel.application

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Bundle

import androidx.multidex.MultiDexApplication

import com.ml.MassisPost.R
import com.zalverel.config.Config
import com.zalverel.data.database.AppDatabase
import com.zalverel.di.koinModules
import com.zalverel.tools.MySharedPreferences
import com.zalverel.tools.PianoClient
import com.zalverel.utils.SdkInitializer
import com.onesignal.shortcutbadger.ShortcutBadger

import kotlin.jvm.JvmStatic

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.fragment.koin.fragmentFactory
import org.koin.core.KoinExperimentalAPI
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

@KoinExperimentalAPI
class BaseApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    companion object {
        @JvmStatic
        lateinit var instance: BaseApplication
            private set
        @JvmStatic
        lateinit var context: Context
            private set
        @JvmStatic
        var lifeCycle = LifeCycle.CREATE
            private set
        var wasInBackground = false

        val database: AppDatabase
            get() = AppDatabase.getInstance(context)

        @JvmStatic
        fun shouldDisableAllKindOfAds(): Boolean {
            return AppResources.getBoolean(R.bool.disable_advertising)
        }

        fun activityPaused() {}

        fun activityResumed() {}
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first in onCreate so that later steps, and the database getter, can use the
        // companion context.
        context = applicationContext
        instance = this
        registerActivityLifecycleCallbacks(this)
        startKoin {
            androidContext(this@BaseApplication)
            androidLogger(Level.NONE)
            fragmentFactory()
            modules(koinModules)
        }
        PianoClient.initialize(this)
        val welcomeScreenUrl =
            if (Config.isLoaded()) Config.instance().welcomeScreenUrl else AppResources.getString(R.string.welcome_screen_url)
        val sharedPreferences = MySharedPreferences(applicationContext)
        // Initialize the SDKs once the welcome screen has been confirmed,
        // or right away when there is no welcome screen.
        if (welcomeScreenUrl.isEmpty() || sharedPreferences.preferenceWelcomeScreenConfirmPressed)
            SdkInitializer.init(this, sharedPreferences.preferencesPush)
        // Clears the launcher badge count each time the process starts.
        ShortcutBadger.removeCount(context)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        wasInBackground = false
        lifeCycle = LifeCycle.CREATE
    }

    override fun onActivityStarted(activity: Activity) {
        lifeCycle = LifeCycle.START
    }

    override fun onActivityResumed(activity: Activity) {
        lifeCycle = LifeCycle.RESUME
    }

    override fun onActivityPaused(activity: Activity) {
        lifeCycle = LifeCycle.PAUSE}

    override fun onActivityStopped(activity: Activity) {
        lifeCycle = LifeCycle.STOP
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        wasInBackground = false
        lifeCycle = LifeCycle.DESTROY
    }

    override fun onTrimMemory(level: Int) {
        // Only a trim that arrives while the last recorded event is STOP marks the app as
        // backgrounded. For example, leaving the app stops its activity and a later trim sets the
        // flag. The flag then stays true until an activity is created or destroyed, since start
        // and resume do not reset it.
        if (lifeCycle == LifeCycle.STOP) {
            wasInBackground = true
        }
        super.onTrimMemory(level)
    }


    enum class LifeCycle {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY
    }
}
