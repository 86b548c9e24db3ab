package pics.phocus

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * Made once per JVM, when this file's class loads, so every test shares the same folder.
 */
private val externalStorage = Files.createTempDirectory("external-storage")

/**
 * The app's tests. External storage is as a device has it: mounted, one folder holding the public
 * ones (Robolectric starts with it removed, and apart), and the same for every test, as the app
 * keeps its folder for the whole process.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    // Set in each test instance, as Robolectric resets ShadowEnvironment between tests.
    init {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageDirectory(externalStorage)
        ShadowEnvironment.setExternalStoragePublicDirectory(externalStorage)
    }
}

/** Runs what the main looper holds, and lays the window out so lists bind their items. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Depth first, parents before children; once a view matches, its own children are not searched.
 */
fun <T : View> View.find(type: Class<T>): List<T> = when {
    type.isInstance(this) -> listOf(type.cast(this)!!)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).find(type) }
    else -> emptyList()
}

fun RecyclerView.layOut(width: Int = 4000, height: Int = 400): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, height)
    return this
}

/** Runs block off the main thread while the main looper keeps turning, as on a device. */
fun <T> pumping(seconds: Int = 60, block: suspend CoroutineScope.() -> T): T {
    // Dispatchers.IO leaves the main thread free to pump; an exception thrown in block surfaces at
    // await.
    val job = GlobalScope.async(Dispatchers.IO, block = block)
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (!job.isCompleted) {
        check(System.currentTimeMillis() < deadline) { "still running after $seconds s" }
        // The main looper's clock follows the real one, so delays on the main thread end too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        // Lets the block's thread run and the real clock move between idles.
        Thread.sleep(5)
    }
    return runBlocking { job.await() }
}

/** Keeps the main looper turning until done() holds. */
fun pumpUntil(seconds: Int = 60, done: () -> Boolean) = pumping(seconds) {
    // done() runs on an IO thread, not the main one.
    while (!done()) delay(5)
}

/** A PNG of the given size and colour in the app's files. */
fun Context.pictureFile(name: String, width: Int, height: Int, color: Int = Color.rgb(40, 160, 90)): String {
    val file = File(filesDir, name)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    // PNG is lossless, so the quality 100 is ignored.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
}
