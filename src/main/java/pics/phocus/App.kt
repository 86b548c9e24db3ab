/*
 * Application subclass that publishes itself as a static instance when created and keeps app-wide
 * constants and mutable image paths in its companion.
 */
package pics.phocus

import android.support.multidex.MultiDexApplication
import android.support.v7.app.AppCompatDelegate

class App : MultiDexApplication() {
    companion object {
        /**
         * Assigned in onCreate, so reading it before the application has been created throws.
         */
        lateinit var instance: App

        const val FINAL_BITMAP_NAME = "finalimage.png"
        const val CROPPED_RESIZED_BITMAP_NAME = "croppedresized.png"

        const val MAX_BITMAP_SIZE = 1000

        /**
         * These paths are shared and mutable, and stay null until some caller assigns them.
         */
        var shareImagePath: String? = null
        var sourceImagePath: String? = null
        var croppedResizedImagePath: String? = null

        /**
         * Request codes passed to requestPermissions and launchAction; they must stay distinct to
         * tell results apart.
         */
        const val RC_CAMERA = 0
        const val RC_ALL_EXCEPT_CAMERA = 1
        const val RC_LAUNCH_EXTERNAL_CAMERA = 2
    }

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        instance = this
    }

}
