/*
 * Prepares process-wide state when the app starts. It stores the application context in
 * CommonHelper.sContext so helpers without their own Context can reach one, and installs a
 * Glide-backed strategy into ImageLoader. It then registers lifecycle callbacks that pass each
 * created or resumed activity to ActivityManager.setCurrentActivity. The other lifecycle events
 * are ignored, so nothing here clears the recorded activity when it is destroyed.
 */
package com.elrivia.starry

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageStrategy

/**
 * Sets the shared context, installs the image loader and keeps ActivityManager's current activity.
 */
class StarryApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CommonHelper.sContext = applicationContext
        ImageLoader.init(GlideImageStrategy())
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = ActivityManager.setCurrentActivity(activity)
            // Resume also updates it, so going back to an earlier activity makes that one current
            // again.
            override fun onActivityResumed(activity: Activity) = ActivityManager.setCurrentActivity(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
