package pics.phocus

import android.graphics.Bitmap
import kotlinx.coroutines.experimental.CoroutineScope

class ProcessorProcessSimpleBg3(private val bitmapIn: Bitmap) : suspend CoroutineScope.() -> Bitmap? {
    /**
     * Blank ARGB_8888 bitmap sized like bitmapIn; no pixels copied, 100x50 takes 20000 bytes.
     */
    override suspend fun invoke(scope: CoroutineScope): Bitmap? = Bitmap.createBitmap(bitmapIn.width, bitmapIn.height, Bitmap.Config.ARGB_8888)
}
