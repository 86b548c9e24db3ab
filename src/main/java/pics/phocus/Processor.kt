/*
 * Turns the image described by the shared ProcessorArgs into a filtered Bitmap, either locally
 * through FilterLibrary or by uploading it to a server that renders a style or a mask and polling
 * until the result is ready. processFilter chooses the path from the filter info: processSimple
 * runs locally, processArt works on the server, and processComp chains a server result through
 * local steps. The server paths first look for a finished result, then reuse a cached source or
 * upload, start the job, poll through processOnServer and download the image. Every stage reads
 * the companion's globalProcessorArgs, which getInstance replaces, and cancelIfNotActual compares
 * against it to drop stale work. Progress goes to a callback as (percent, text, queue number),
 * ending at 105.
 */
package pics.phocus

import android.content.Context
import android.graphics.Bitmap

import cn.cyviro.imagefilter.sample.FilterLibrary

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.delay

import org.jetbrains.anko.coroutines.experimental.POOL

import pics.phocus.rest.ProgressRequestBody
import pics.phocus.rest.checkMaskQuery
import pics.phocus.rest.checkQuery
import pics.phocus.rest.createMaskQuery
import pics.phocus.rest.processQuery
import pics.phocus.rest.removeQuery
import pics.phocus.rest.uploadQuery

class Processor private constructor() {
    /**
     * Scales the art stage's progress when processComp runs it first, so that stage ends at 78
     * (105 * 0.75 = 78.75) and the local steps fill the rest.
     */
    private val PROGRESS_COEF_CONST = 0.75f

    /**
     * Returns false when the user id, the filter or the response body is missing. Otherwise it
     * returns whether the server deleted at least one entry for this style prefix.
     */
    suspend fun removeTask(processorArgs: ProcessorArgs): Boolean {
        val userId = processorArgs.userId ?: return false
        val filter = processorArgs.filter ?: return false
        val stylePrefix = filter.filterInfo.stylePrefix
        val response = removeQuery(stylePrefix, userId)?.body() ?: return false
        return response.deleteCount > 0
    }

    /**
     * Compares the task's args with the current global args using ==. When they differ, it removes
     * the server task, ignores that result and returns true so the caller stops. It returns false
     * while the args are still current.
     */
    suspend fun cancelIfNotActual(processorArgs: ProcessorArgs): Boolean {
        return if (globalProcessorArgs == processorArgs) false
        else {
            removeTask(processorArgs)
            true
        }
    }

    /**
     * The first matching branch wins, so a filter with both a renderscript type and a base filter
     * runs only processSimple.
     */
    suspend fun processFilter(context: Context, onUpdateProgress: (x: Int, text: String, qNum: Int) -> Unit): Bitmap? {
        val args = globalProcessorArgs ?: return null
        val filter = args.filter ?: return null

        onUpdateProgress(10, "Please, wait...", 0)

        return when {
            filter.filterInfo.renderscriptFilterType != null -> processSimple(context, onUpdateProgress)
            filter.filterInfo.baseFilter != null -> processComp(context, onUpdateProgress)
            else -> processArt(context, onUpdateProgress)
        }
    }

    /**
     * Follows processArt's server flow but uses the mask check and create queries with a fixed
     * progress scale of 1. When a stored user id's mask is already processed, it downloads
     * mask.png directly; if that download yields null, it falls through to the full path.
     */
    suspend fun createMask(context: Context, onUpdateProgress: (x: Int, text: String, qNum: Int) -> Unit): Bitmap? {
        val args = globalProcessorArgs ?: return null

        val imagePath = args.imagePath
        val rUserId = args.userId
        val progressCoef = 1f

        onUpdateProgress(26, "Starting", 0)

        rUserId?.let {
            // A null or unsuccessful response leaves check null, which skips the shortcut.
            val check = checkMaskQuery(userId = it)?.let {
                if (it.isSuccessful) it.body() else null
            }

            if (check != null && check.isProcessed) {

                val kotlinOutputDir = "https://images.example/kotlin_output"
                val outputPath = "$kotlinOutputDir/$it/mask.png"

                val output = async(POOL) {
                    UrlImageLoader(context, outputPath)(this)
                }.await()

                if (output != null) return output
            }
        }

        // reuse the source already cached on the server, otherwise upload it
        val cachedCheck = rUserId?.let {
            checkMaskQuery(userId = it)?.let {
                if (it.isSuccessful) it.body() else null
            }
        }

        // A source already cached on the server keeps the old id and skips the upload; otherwise
        // it uploads, and a failed upload ends with null.
        val userId = (if (cachedCheck?.isSourceCached == true) rUserId else null)
                ?: uploadAndGetUserId(onUpdateProgress, progressCoef, imagePath) ?: return null

        onUpdateProgress(26, "Starting processing mask", 0)

        // args is the object read from globalProcessorArgs, so this also updates the shared args
        // while they are still current. Later calls, and removeTask on cancellation, then use the
        // server id.
        args.userId = userId

        // cancel if already not actual
        if (cancelIfNotActual(args))
            return null

        // do server side work and/or wait for it to complete
        processOnServer(null, userId, onUpdateProgress, progressCoef, context) ?: return null

        val kotlinOutputDir = "https://images.example/kotlin_output"
        val maskPath = "$kotlinOutputDir/$userId/mask.png"

        // The download starts before the 75 report, so loading overlaps the progress update.
        val newBitmap = async(POOL) { UrlImageLoader(context, maskPath)(this) }

        onUpdateProgress(75, "Loading source picture", 0)

        val output = newBitmap.await()

        onUpdateProgress(90, "Generating masked image", 0)

        // 105 is the final value that every flow here reports on success.
        onUpdateProgress(105, "OK", 0)
        return output
    }

    /**
     * Runs processArt with the base filter, which scales progress by 0.75. It then passes the
     * result through each auxiliary filter in list order, and each processSimple step takes the
     * previous output. A null aux list returns null. If the art stage returns null, the first step
     * reloads the original image from imagePath.
     */
    suspend fun processComp(context: Context, onUpdateProgress: (x: Int, text: String, qNum: Int) -> Unit): Bitmap? {

        val args = globalProcessorArgs ?: return null

        val filter = args.filter ?: return null

        val baseFilterInfo = filter.filterInfo.baseFilter

        val auxFilterInfoList = filter.filterInfo.auxFilterInfoCustomizedList ?: return null

        val size = auxFilterInfoList.size

        val processArtRes = processArt(context, onUpdateProgress, baseFilterInfo)

        val startProgress = 105 * PROGRESS_COEF_CONST
        val endProgress = 100

        var processSimpleRes = processArtRes

        // An empty list skips the loop and returns the art result unchanged.
        for (i in 0 until size) {

            val currentProgressCoef = 1f*i / size

            val auxFilterInfoCustomized = auxFilterInfoList[i]

            processSimpleRes = processSimple(context, onUpdateProgress, auxFilterInfoCustomized, processSimpleRes)

            // This reports 78.75 + (100 - 78.75) * i / size, going on from the art stage. With 4
            // steps it reports 78, 84, 89 and 94.
            onUpdateProgress((startProgress + (endProgress - startProgress) * currentProgressCoef).toInt(), "Post processing step $i", 0)
        }

        onUpdateProgress(105, "Ready", 0)
        return processSimpleRes
    }

    /**
     * When compFilterInfoCustomized is given, the call is one step of processComp: that info's
     * renderscript type and customize list take precedence over the filter's own, and this method
     * sends no progress reports. A null type from both sources returns null.
     */
    suspend fun processSimple(context: Context, onUpdateProgress: (x: Int, text: String, qNum: Int) -> Unit,
                      compFilterInfoCustomized: FilterInfoCustomized? = null, sourceBitmap: Bitmap? = null): Bitmap? {

        val args = globalProcessorArgs ?: return null

        val filter = args.filter ?: return null

        val imagePath = args.imagePath

        val renderscriptFilterType = compFilterInfoCustomized?.filterInfo?.renderscriptFilterType
            ?: filter.filterInfo.renderscriptFilterType ?: return null

        val customizeList = compFilterInfoCustomized?._customizeList
            ?: filter.filterInfo.customizeList

        if (compFilterInfoCustomized == null)
            onUpdateProgress(10, "Starting", 0)

        // A recycled bitmap can't be read, so a missing or recycled sourceBitmap makes it load the
        // file from imagePath without the cache.
        val source: Bitmap = if (sourceBitmap != null && !sourceBitmap.isRecycled) {
            val newBitmap = async(POOL) {
                BitmapCopier(sourceBitmap)(this)!!
            }
            newBitmap.await()
        } else {
            val newBitmap = async(POOL) {
                UncachedImageLoader(context, imagePath)(this)
            }
            newBitmap.await() ?: return null
        }

        // Bitmap the filter writes into
        val dest = async(POOL) {
            // The destination has the source's width and height, in ARGB_8888.
            BlankBitmapMaker(source)(this)!!
        }.await()

        val effects = FilterLibrary(context)

        // Initialise this library
        effects.setBitmaps(source, dest)

        if (compFilterInfoCustomized == null)
            onUpdateProgress(60, "Loaded picture", 0)

        var customizeValues: IntArray? = null

        // Copies the customize values in list order; a null or empty list passes null to filter.
        if (customizeList != null && customizeList.isNotEmpty()) {
            customizeValues = IntArray(customizeList.size)
            for (i in 0 until customizeList.size)
                customizeValues[i] = customizeList[i].value
        }

        // Applying an effect to the image
        effects.filter(renderscriptFilterType, customizeValues)

        if (compFilterInfoCustomized == null)
            onUpdateProgress(105, "Ready", 0)
        return dest
    }

    /**
     * UploadProgressCallbacks maps upload progress into the first quarter of the scaled range. The
     * id is returned only when the HTTP call succeeds and the body reports success.
     */
    suspend fun uploadAndGetUserId(onUpdateProgress: (x: Int, text: String, qNum: Int) -> Unit, progressCoef: Float, imagePath: String)
            : String? {
        // upload
        val uploadCallbacks = UploadProgressCallbacks(onUpdateProgress, progressCoef)
        val uploadRespRaw = uploadQuery(imagePath, uploadCallbacks)

        return if (uploadRespRaw?.isSuccessful == true && uploadRespRaw.body()?.success == true) {
            uploadRespRaw.body()?.userId
        } else null
    }

    /**
     * A non-null style uses processQuery and checkQuery, and a null style uses createMaskQuery and
     * checkMaskQuery. It returns null on a missing or failed response, on success false, on an
     * uncached source, on a stall or on cancellation. It returns true once the result is
     * processed, and callers only test for null.
     */
    suspend fun processOnServer(style: String?, userId: String, onUpdateProgress: (x: Int, text: String, qNum: Int) -> Unit, progressCoef: Float, context: Context)
            : Boolean?
    {
        val args = globalProcessorArgs ?: return null

        // process on server
        var processRespRaw = style?.let {
            processQuery(style, userId)
        }

        // With a non-null style, a null processQuery result does not fall back to the mask query
        // and fails at the next check.
        if (processRespRaw == null && style == null) {
            processRespRaw = createMaskQuery(userId)
        }

        // ?: true makes a null response count as a failure.
        if (processRespRaw?.isSuccessful?.not() ?: true) {
            return null
        }

        val processResp = processRespRaw?.body()

        if (processResp?.success?.not() ?: true) {
            return null
        }

        if (processResp?.isSourceCached?.not() ?: true) {
            return null
        }

        var previousQueueNumber: Int? = null
        var startQueueNumber: Int? = null
        var minQueueNumber: Int? = null

        // The poll runs every 500 ms. If the queue number stays unchanged for more than 10,000 ms,
        // about 20 polls, it gives up.
        val queueTimeoutMax = 10_000
        var lastQueueUpdate = System.currentTimeMillis()

        while (true) {

            // Checked on every poll, so a newer request removes this server task and ends the
            // loop.
            if (cancelIfNotActual(args))
                return null

            var checkRespRaw = style?.let {
                checkQuery(style, userId)
            }

            if (checkRespRaw == null && style == null) {
                checkRespRaw = checkMaskQuery(userId)
            }

            if (checkRespRaw?.isSuccessful != true) return null
            val check = checkRespRaw.body() ?: return null

            if (!check.isInDatabase || !check.isSourceCached) {
                return null
            }

            if (check.isProcessed) {
                break
            } else {
                val queueNumber = check.queueNumber

                if (previousQueueNumber == null || queueNumber != previousQueueNumber) {
                    lastQueueUpdate = System.currentTimeMillis()
                    previousQueueNumber = queueNumber
                } else {
                    if (System.currentTimeMillis() - lastQueueUpdate > queueTimeoutMax) {
                        return null
                    }
                }

                // The start is the first queue number seen. The minimum is the lowest seen so far,
                // so progress never moves back if the number rises.
                startQueueNumber = startQueueNumber ?: queueNumber
                minQueueNumber = listOfNotNull(minQueueNumber, queueNumber).min()

                val processingProgressNumber = (51 - 12)

                // Example: start 8 and minimum 2 give 39 * (1 - 2/8) = 29.25, so 29. That reports
                // (26 + 29) * coef, which is 55 at coef 1 and 41 at 0.75.
                val progressPercentage = (processingProgressNumber * (1f - 1f * minQueueNumber / startQueueNumber)).toInt()

                val pro = BuildConfig.FLAVOR

                // The "pro" flavor shows "Running" with queue number 0; other flavors show the
                // loading text with the queue position and pass minQueueNumber as the third
                // argument.
                if (pro == "pro")
                    onUpdateProgress(((26 + progressPercentage) * progressCoef).toInt(), "Running", 0)
                else
                    onUpdateProgress(((26 + progressPercentage) * progressCoef).toInt(), context.getString(R.string.loading_text) + "\n" + context.getString(R.string.queue_main) + " $minQueueNumber", minQueueNumber)

                delay(500)
            }
        }

        return true
    }

    /**
     * The style prefix comes from compFilterInfo or else the filter itself, and a null prefix
     * returns null. proCoef is 1 on its own and 0.75 inside processComp, so the final 105 becomes
     * 78 there.
     */
    suspend fun processArt(context: Context, onUpdateProgress: (x: Int, text: String, qNum: Int) -> Unit,
                           compFilterInfo: FilterInfo? = null): Bitmap? {

        val args = globalProcessorArgs ?: return null

        val filter = args.filter ?: return null

        val stylePrefix = (compFilterInfo ?: filter.filterInfo).stylePrefix
        if (stylePrefix == null) {
            return null
        }

        val proCoef = if (compFilterInfo == null) 1f else PROGRESS_COEF_CONST

        val imagePath = args.imagePath
        val rUserId = args.userId

        val kotlinOutputDir = "https://images.example/kotlin_output"

        rUserId?.let {
            val check = checkQuery(stylePrefix, userId = it)?.let {
                if (it.isSuccessful) it.body() else null
            }

            if (check != null && check.isProcessed) {

                // The file name uses the text after the first underscore; with no underscore
                // substringAfter returns the whole prefix. For example, "x_candy" gives
                // output_candy.jpg.
                val outputPath = "$kotlinOutputDir/$it/output_" +
                        stylePrefix.substringAfter("_") + ".jpg"

                val output = async(POOL) {
                    UrlImageLoader(context, outputPath)(this)
                }.await()

                if (output != null)
                    return output
            }
        }

        // reuse the source already cached on the server, otherwise upload it
        val cachedCheck = rUserId?.let {
            checkQuery(stylePrefix, userId = it)?.let {
                if (it.isSuccessful) it.body() else null
            }
        }

        val userId = (if (cachedCheck?.isSourceCached == true) rUserId else null)
                ?: uploadAndGetUserId(onUpdateProgress, proCoef, imagePath) ?: return null

        // With proCoef 0.75 this reports 19.
        onUpdateProgress((26 * proCoef).toInt(), "Starting processing", 0)

        args.userId = userId

        // cancel if already not actual
        if (cancelIfNotActual(args))
            return null

        // do server side work and/or wait for it to complete
        processOnServer(stylePrefix, userId, onUpdateProgress, proCoef, context) ?: return null

        val outputPath = "$kotlinOutputDir/$userId/output_" +
                stylePrefix.substringAfter("_") + ".jpg"

        val newBitmap = async(POOL) {
            UrlImageLoader(context, outputPath)(this)
        }

        onUpdateProgress((75 * proCoef).toInt(), "Almost there", 0)

        val output = newBitmap.await()

        onUpdateProgress((105 * proCoef).toInt(), "OK", 0)
        return output
    }

    companion object {
        /**
         * One instance, created lazily on first use, is shared by every caller.
         */
        private val instance: Processor by lazy(ProcessorFactory)

        /**
         * Replaced on each getInstance call, which is how a newer request makes older tasks no
         * longer current.
         */
        var globalProcessorArgs: ProcessorArgs? = null

        /**
         * Sets the args before returning the shared instance, so running tasks see the change on
         * their next read.
         */
        fun getInstance(processorArgs: ProcessorArgs?): Processor {
            globalProcessorArgs = processorArgs
            return instance
        }
    }

    /**
     * Serves as the lazy initializer, because the constructor is private to Processor.
     */
    internal object ProcessorFactory : () -> Processor {
        override fun invoke(): Processor = Processor()
    }

    /**
     * The loaders are suspend functions with a CoroutineScope receiver, called as
     * Loader(args)(this) inside async(POOL) so the loading runs on that pool.
     */
    class UrlImageLoader(private val context: Context, private val url: String) : suspend CoroutineScope.() -> Bitmap? {
        override suspend fun invoke(scope: CoroutineScope): Bitmap? = context.loadImageSync(url)
    }

    class BitmapCopier(private val sourceBitmap: Bitmap) : suspend CoroutineScope.() -> Bitmap? {
        override suspend fun invoke(scope: CoroutineScope): Bitmap? = sourceBitmap.let { Bitmap.createBitmap(it) }
    }

    class UncachedImageLoader(private val context: Context, private val imagePath: String) : suspend CoroutineScope.() -> Bitmap? {
        /**
         * Passes useCache = false, while the other loaders here keep loadImageSync's default
         * caching.
         */
        override suspend fun invoke(scope: CoroutineScope): Bitmap? = context.loadImageSync(imagePath, useCache = false)
    }

    class BlankBitmapMaker(private val bitmapIn: Bitmap) : suspend CoroutineScope.() -> Bitmap? {
        override suspend fun invoke(scope: CoroutineScope): Bitmap? = Bitmap.createBitmap(bitmapIn.width, bitmapIn.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Maps an upload percentage to percentage * 0.25 * progressCoef; 80% at coef 0.75 reports 15.
     * onFinish and onError do nothing, because uploadAndGetUserId judges the outcome from the
     * response.
     */
    class UploadProgressCallbacks(private val onUpdateProgress: (Int, String, Int)->Unit, private val progressCoef: Float) : ProgressRequestBody.UploadCallbacks {
        override fun onProgressUpdate(percentage: Int) = onUpdateProgress(
            (percentage * 0.25f * progressCoef).toInt(),
            "Uploading picture",
            0)
        override fun onFinish() {}
        override fun onError() {}
    }
}
