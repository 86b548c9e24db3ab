package pics.phocus

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.experimental.CoroutineScope

/**
 * Loads url through loadImageSync on the calling coroutine; the scope parameter plays no part.
 */
class ProcessorCreateMaskBg1(private val context: Context, private val url: String) : suspend CoroutineScope.() -> Bitmap? {
    override suspend fun invoke(scope: CoroutineScope): Bitmap? = context.loadImageSync(url)
}
