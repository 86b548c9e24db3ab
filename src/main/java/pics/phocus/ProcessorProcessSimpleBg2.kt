package pics.phocus

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.experimental.CoroutineScope

class ProcessorProcessSimpleBg2(private val context: Context, private val imagePath: String) : suspend CoroutineScope.() -> Bitmap? {
    /**
     * Passes useCache = false, while the other loaders here keep loadImageSync's default
     * caching.
     */
    override suspend fun invoke(scope: CoroutineScope): Bitmap? = context.loadImageSync(imagePath, useCache = false)
}
