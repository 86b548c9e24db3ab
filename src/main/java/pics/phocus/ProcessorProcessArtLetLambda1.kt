package pics.phocus

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.experimental.CoroutineScope

/**
 * Only url is passed to loadImageSync; style and the scope parameter do not affect the result.
 */
class ProcessorProcessArtLetLambda1(
    private val url: String,
    private val style: String,
    private val context: Context
) : suspend CoroutineScope.() -> Bitmap? {
    override suspend fun invoke(scope: CoroutineScope): Bitmap? = context.loadImageSync(url)
}
