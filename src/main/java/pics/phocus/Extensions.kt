/*
 * Top-level helpers and constants shared by the app's screens: logging, toasts and snackbars,
 * preferences, fragment transactions, image loading through the generated Glide API, and saving or
 * copying pictures to storage. Every fragment helper goes through inTransaction, so all of them
 * commit with commitAllowingStateLoss. Images are loaded in two ways: loadImageSync blocks its
 * caller and returns a Bitmap, while the loadFromUrl variants queue an asynchronous request
 * straight into a view. saveToFile and copyFileTo both finish by handing the written file to
 * scanFile, so the media scanner indexes it.
 */
package pics.phocus

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.design.widget.Snackbar
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

import kotlin.io.NoSuchFileException

// App name for external file storage
const val EXTERNAL_APP_NAME = "PhotoTouchArt"
/**
 * Built once, when this file's top-level values are first used; it points to a folder named
 * EXTERNAL_APP_NAME inside the shared public Pictures directory.
 */
val externalStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), EXTERNAL_APP_NAME)
// Default size for Glide loading image
const val LOAD_TARGET_SIZE = 1000
// Name of customize settings kept in SharedPreferences
const val CUSTOMIZE_SETTINGS_NAME = "customize_settings"
// Names of app rater SharedPreferences keys
const val PROCESS_COUNTER_KEY = "photo_touch_art_app_rater_process_counter"
// Post processes count until app rater show to user
const val PROCESS_COUNT_UNTIL_RATE = 5
// Last date of rate attempt (long)
const val LAST_RATE_KEY = "photo_touch_art_app_rater_last_rate"
// Rate next time (boolean)
const val DONT_SHOW_RATE_KEY = "photo_touch_art_app_rater_dont_show_rate"
// Shared something (boolean)
const val SHARE_FLAG_KEY = "photo_touch_art_app_rater_share_flag"
// SharedPreferences name for app rater
const val APP_RATER_PREFS_NAME = "photo_touch_art_app_rater"
// Package name for premium version download
const val PREMIUM_PACKAGE_NAME = "com.photo_touch_art.premium"
// Tag used for logcat output
const val LOG_TAG = "mylog"
// Settings related to log categories: 1 enables logging for the category at that index
val LOG_CATEGORIES = arrayOf(1, 1, 1, 1, 1)
// Temporary photo file in Gallery folder used for taking a photo
const val CAMERA_FILE_NAME = "taken.png"
// Text to add to shared file as hashtag
const val HASHTAG_TEXT = "#phototouchart"
/**
 * Log string out to d|logcat
 * category - determines the log category (for log category see [LOG_CATEGORIES])
 */
fun log(message: String, category: Int = 0) {
    // The category indexes LOG_CATEGORIES, so it must be between 0 and 4; any other value throws
    // ArrayIndexOutOfBoundsException before anything is logged.
    when {
        LOG_CATEGORIES[category] == 1 -> Log.d(LOG_TAG, message)
    }
}

fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
fun Context.toast(text: Int) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

fun DialogFragment.inflate(layoutRes: Int): View =
        LayoutInflater.from(context).inflate(layoutRes, null)

fun View.snack(text: String) {
    // Any IllegalArgumentException from make or show is dropped, so the call then quietly shows
    // nothing.
    try {
        Snackbar.make(this, text, Snackbar.LENGTH_SHORT).show()
    } catch (e: IllegalArgumentException) { }
}
fun View.snack(text: Int) {
    try {
        Snackbar.make(this, text, Snackbar.LENGTH_SHORT).show()
    } catch (e: IllegalArgumentException) { }
}

private inline fun <reified T : Enum<T>> T.next(): T =
        enumValues<T>()[(ordinal + 1) % enumValues<T>().size]

fun Context.customPrefs(name: String): SharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE)

/**
 * apply() writes in the background, so a read right after this sees the new value in memory, but
 * the disk write may still be pending.
 */
operator fun SharedPreferences.set(key: String, value: Int) = edit().putInt(key, value).apply()
operator fun SharedPreferences.set(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

val Context.density: Float
    get() = resources.displayMetrics.density

inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    // Commits even after the host has saved its state; such a change is not kept if the activity
    // is later restored from that saved state.
    beginTransaction().func().commitAllowingStateLoss()
}

fun View.setClickableAnimation() {
    val typedValue = TypedValue()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The borderless ripple needs API 21; older platforms fall back to the plain selectable
        // background.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
    } else {
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
    }
    setBackgroundResource(typedValue.resourceId)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // On API 23 and up, the same theme drawable is also used as the foreground, so the press
        // feedback is drawn over the view's content.
        foreground = ContextCompat.getDrawable(context, typedValue.resourceId)
    }
}

fun AppCompatActivity.replaceFragment(fragment: Fragment, frameId: Int) =
        supportFragmentManager.inTransaction { replace(frameId, fragment) }

fun Context.attribute(attr: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    // Only the resource id is returned, so an attribute that resolves to a plain value rather than
    // a resource gives 0.
    return typedValue.resourceId
}

fun AppCompatActivity.addFragment(fragment: Fragment, frameId: Int) =
        supportFragmentManager.inTransaction { add(frameId, fragment) }

fun Context.replaceFragment(fragment: Fragment, frameId: Int) =
        (this as AppCompatActivity).supportFragmentManager.inTransaction {
            replace(frameId, fragment)
        }

fun AppCompatActivity.hideFragment(fragment: Fragment) {
    try {
        // An IllegalStateException from the transaction is dropped, so the fragment simply stays
        // visible.
        supportFragmentManager.inTransaction { hide(fragment) }
    } catch (e: IllegalStateException) { }
}
fun AppCompatActivity.showFragment(fragment: Fragment) =
        supportFragmentManager.inTransaction { show(fragment) }

val View.bitmap: Bitmap
    get() {
        // A view that shows a BitmapDrawable gives back the drawable's own bitmap, and nothing new
        // is drawn.
        if (this is ImageView && drawable is BitmapDrawable) {
            return (drawable as BitmapDrawable).bitmap
        }
        // Otherwise the view is rendered into a new ARGB bitmap of its current size: the
        // background first, then the view itself. A view that has not been laid out yet has a
        // width or height of 0, and createBitmap throws for that.
        val returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = background
        if (bgDrawable != null)
            bgDrawable.draw(canvas)
        else
            canvas.drawColor(Color.TRANSPARENT)
        draw(canvas)
        return returnedBitmap
    }

fun Bitmap.safeRecycle() {
    if (!isRecycled) recycle()
}

/**
 * Loads image synchronously, uses centerCrop() or fitCenter() scaleType depending on centerCrop
 * Not to use in UI thread, it should be called only in background thread
 */
fun Context.loadImageSync(path: String?, _targetWidth: Int = LOAD_TARGET_SIZE, _targetHeight: Int = LOAD_TARGET_SIZE,
                     toResize: Boolean = true, useCache: Boolean = true, centerCrop: Boolean = false): Bitmap? {
    // Target.SIZE_ORIGINAL asks Glide for the image at its full decoded size, so the requested
    // width and height are ignored when toResize is false.
    val requestWidth = if (!toResize) Target.SIZE_ORIGINAL else _targetWidth
    val requestHeight = if (!toResize) Target.SIZE_ORIGINAL else _targetHeight
    return try {
        val createdBitmap = GlideApp.with(this).asBitmap()
        if (centerCrop) createdBitmap.centerCrop() else createdBitmap.fitCenter()
        // With useCache false, both the disk cache and the memory cache are skipped, so each call
        // decodes from the source again.
        createdBitmap.diskCacheStrategy(if (useCache) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.NONE)
                .skipMemoryCache(!useCache)
                .load(path).submit(requestWidth, requestHeight).get()
    } catch (e: CancellationException) {
        // get() blocks until the request finishes; if it is cancelled, interrupted or fails, the
        // result is null instead of an exception.
        null
    } catch (e: InterruptedException) {
        null
    } catch (e: ExecutionException) {
        null
    }
}

fun Context.isNetworkConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    // True whenever the system reports an active network; whether that network is actually
    // connected is not checked.
    return networkInfo != null
}

fun isExternalStorageWritable(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

fun isExternalStorageReadable(): Boolean {
    val state = Environment.getExternalStorageState()
    return (Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state)
}

fun Bitmap.saveToFile(activity: Activity, dirPath: String, fileName: String, quality: Int = 100, maxSize: Int = -1): Boolean {
    // Currently we support only .png .jpg .jpeg extensions
    val ext = fileName.takeLast(4)
    // The extension comes from the last four characters, so a name ending in .jpeg passes as
    // "jpeg". Any other name returns false before anything touches the disk.
    if (!(ext == ".jpg" || ext == ".png" || ext == "jpeg")) return false
    // If storage is not mounted for both reading and writing, nothing is written and the result is
    // false.
    if (isExternalStorageWritable() && isExternalStorageReadable()) {
        val appFolder = File(dirPath)
        if (!appFolder.exists()) appFolder.mkdirs()
        val galleryFile = File(appFolder, fileName)
        val fos = FileOutputStream(galleryFile)
        try {
            val correctBitmap: Bitmap
            if (maxSize > 0) {
                // Resize
                val aspectRatio = width.toFloat() / height.toFloat() // w/h
                val finalWidth: Int
                val finalHeight: Int
                // The longer side becomes maxSize and the other side keeps the ratio. For example,
                // 4000x3000 with maxSize 1000 gives ratio 1.333, so the result is 1000x750;
                // 3000x4000 gives ratio 0.75, so the result is 750x1000. Square images take the
                // else branch.
                if (width > height) {
                    finalWidth = maxSize
                    finalHeight = (maxSize.toFloat() / aspectRatio).toInt()
                } else {
                    finalHeight = maxSize
                    finalWidth = (maxSize.toFloat() * aspectRatio).toInt()
                }
                correctBitmap = Bitmap.createScaledBitmap(this, finalWidth, finalHeight, false)
            } else {
                correctBitmap = this
            }
            // For PNG, Android ignores the quality value, because PNG is lossless.
            when (ext) {
                ".png" -> correctBitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)
                ".jpg", "jpeg" -> correctBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            }
            // Only a scaled copy is recycled here; the caller's bitmap stays usable.
            if (correctBitmap != this) correctBitmap.safeRecycle()
            fos.flush()
        } catch (e: Exception) {
            // A failed scale or write leaves no partial file behind.
            galleryFile.delete()
            // The exception is thrown again after the partial file is deleted, and the finally
            // block still closes the stream.
            throw e
        } finally {
            fos.close()
        }
        // Let the media scanner pick up the saved file
        activity.scanFile(galleryFile)
        return true
    }
    return false
}

fun String.copyFileTo(destPath: String, activity: Activity? = null): Boolean {
    val dest = File(destPath)
    try {
        // Overwrites an existing file at destPath. A missing source or any I/O error makes the
        // result false, and the scan is skipped.
        File(this).copyTo(dest, true)
    } catch (e: NoSuchFileException) {
        return false
    } catch (e: IOException) {
        return false
    }
    if (activity != null) {
        // Add file to MediaStore
        activity.scanFile(dest)
    }
    return true
}

fun Activity.scanFile(file: File) {
    val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    val contentUri = Uri.fromFile(file)
    scanIntent.data = contentUri
    // Asks the media scanner to index the file, so it shows up in galleries.
    sendBroadcast(scanIntent)
}

fun Context.goToGooglePlay(targetPackageName: String) {
    try {
        // Tries the store app's link first; if that throws ActivityNotFoundException, it opens the
        // store's web page for the same package instead.
        launchAction(Intent.ACTION_VIEW, uri = Uri.parse("market://details?id=$targetPackageName"))
    } catch (anfe: ActivityNotFoundException) {
        launchAction(Intent.ACTION_VIEW, uri = Uri.parse("https://play.google.com/store/apps/details?id=$targetPackageName"))
    }
}

fun AppCompatImageView.loadFromUrl(path: Any, centerCrop: Boolean = true,
                                   _listener: RequestListener<Drawable>? = null, useCache: Boolean = true,
                                   targetSize: Int? = null) {
    // The when chooses the scaling transform. The listener, cache flags and optional square
    // override are then applied to the request that was chosen.
    when (centerCrop) {
        true -> GlideApp.with(context).load(path).centerCrop()
        false -> GlideApp.with(context).load(path).fitCenter()
    }.listener(_listener)
            .diskCacheStrategy(if (useCache) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.NONE)
            .skipMemoryCache(!useCache).apply {
        // override with one value asks for a square targetSize by targetSize; without it, Glide
        // sizes the image to the view.
        if (targetSize != null) override(targetSize)
    }.into(this)
}

fun ImageView.loadFromUrl(path: Any, centerCrop: Boolean = true,
                          _listener: RequestListener<Drawable>? = null, useCache: Boolean = true,
                          targetSize: Int? = null) {
    // Same request chain as the AppCompatImageView version; Kotlin calls that one for
    // AppCompatImageView receivers, because it is the more specific type.
    when (centerCrop) {
        true -> GlideApp.with(context).load(path).centerCrop()
        false -> GlideApp.with(context).load(path).fitCenter()
    }.listener(_listener)
            .diskCacheStrategy(if (useCache) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.NONE)
            .skipMemoryCache(!useCache).apply {
        if (targetSize != null) override(targetSize)
    }.into(this)
}

fun ImageView.loadFromUrlEasy(glide: GlideRequests, path: String, targetSize: Int? = null) {
    // Uses the GlideRequests passed in rather than its own context. It adds no transform or cache
    // settings, and sets a low priority so that other loads can go first.
    glide.load(path).apply {
        if (targetSize != null) override(targetSize)
    }.priority(Priority.LOW).into(this)
}
