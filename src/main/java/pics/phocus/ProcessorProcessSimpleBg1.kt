package pics.phocus

import android.graphics.Bitmap
import kotlinx.coroutines.experimental.CoroutineScope

class ProcessorProcessSimpleBg1(private val sourceBitmap: Bitmap) : suspend CoroutineScope.() -> Bitmap? {
    /**
     * Uses Bitmap.createBitmap(source), so the result has the source's size and pixels.
     */
    override suspend fun invoke(scope: CoroutineScope): Bitmap? = sourceBitmap.let { Bitmap.createBitmap(it) }
}
