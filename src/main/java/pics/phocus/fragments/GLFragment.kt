/*
 * Hosts a drawing surface view built by GLFragmentUI and forwards editing state to it: brush
 * settings, shader program, mix, intensity, eraser mode, undo and mask removal. When the view is
 * created, the cropped and resized image is loaded off the UI thread and given to the surface as
 * its source bitmap. createMask and processFilter each run a Processor inside a UI coroutine, then
 * hand the resulting mask or processed bitmap to the surface. The mask is cached in the files dir
 * under a name picked once per fragment instance. Most members reach through ui, so onCreateView
 * must run before they are used.
 */
package pics.phocus.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.util.Random
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.coroutines.experimental.bg
import pics.phocus.App
import pics.phocus.Filter
import pics.phocus.FilterInfo
import pics.phocus.Processor
import pics.phocus.ProcessorArgs
import pics.phocus.loadImageSync
import pics.phocus.processMask
import pics.phocus.safeRecycle
import pics.phocus.saveToFile
import pics.phocus.ui.BrushSettings
import pics.phocus.ui.ShaderTools

class GLFragment : Fragment() {

    var onSetToolbarButtonsAlpha: (Float) -> Unit = {}
    /**
     * Called by processFilter for a Gaussian blur filter, and for unstyled pixelate, bokeh and
     * smooth-threshold shader filters.
     */
    var onCreateMaskByFilter: () -> Unit = {}

    private lateinit var ui: GLFragmentUI

    private var currentFilter: Filter? = null
    private var currentImagePath: String? = null
    /**
     * Held here so that a value set before the view exists can be applied later by
     * setSourceBitmap.
     */
    private var brushSettings: BrushSettings? = null

    /**
     * The name is fixed when the fragment is constructed, for example "mask4217.jpg", with the
     * number in 0..99999. A new instance therefore gets a new name and will not find an earlier
     * instance's cached mask.
     */
    val maskCacheFilename = "mask" + Random().nextInt(100000) + ".jpg"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ui = GLFragmentUI()
        // ui is lateinit, so every later access through it depends on this assignment having
        // happened.
        return ui.createView(AnkoContext.create(activity, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setSourceBitmap()
    }

    private fun setSourceBitmap() {
        launch(UI) {
            // bg runs the decode off the UI thread and await suspends without blocking it. The
            // result is null when no image path is set or the fragment has no context.
            val bitmap = bg {
                App.croppedResizedImagePath?.let {
                    context?.let { context ->
                        context.loadImageSync(it)
                    }
                }
            }.await()

            if (bitmap != null) {
                ui.drawSurfaceView.sourceBitmap = bitmap
                // Settings given to setBrushSettings before the view existed reach the surface
                // here, together with the source bitmap.
                ui.drawSurfaceView.brushSettings = brushSettings
            }
        }
    }

    fun getBrushSettings() = brushSettings

    fun setBrushSettings(value: BrushSettings?) {
        brushSettings = value
        // Before onCreateView only the field is stored, because touching ui at that point would
        // throw.
        if (this::ui.isInitialized) ui.drawSurfaceView.brushSettings = value
    }

    fun undo() {
        ui.drawSurfaceView.undo()
    }

    fun removeMask() {
        ui.drawSurfaceView.maskBitmap = null
    }

    /**
     * This property and the ones below read and write the surface directly, with no stored copy in
     * the fragment.
     */
    var currentShaderProgram: Int
        get() = ui.drawSurfaceView.currentShaderProgram
        set(value) {
            ui.drawSurfaceView.currentShaderProgram = value
        }

    var binaryMixture: Float
        get() = ui.drawSurfaceView.binaryMixture
        set(value) {
            ui.drawSurfaceView.binaryMixture = value
        }

    var intensity: Float
        get() = ui.drawSurfaceView.intensity
        set(value) {
            ui.drawSurfaceView.intensity = value
        }

    var eraserMode: Boolean
        get() = ui.drawSurfaceView.eraserMode
        set(value) {
            ui.drawSurfaceView.eraserMode = value
        }

    fun createMask(imagePath: String,
                   onViewLoadingShow: () -> Unit = {},
                   onProgressUpdate: (progress: Int, message: String, serviceCallCount: Int) -> Unit = { _, _, _ -> }
    ) {
        launch(UI) {
            val cacheFile = activity?.run { File(filesDir.path, maskCacheFilename) }

            // A mask computed earlier for this fragment is reused from the files dir
            if (cacheFile != null && cacheFile.exists()) {
                val maskBitmap = bg {
                    activity?.let { it.loadImageSync(cacheFile.path) }
                }.await()

                if (maskBitmap != null) {
                    ui.drawSurfaceView.maskBitmap = maskBitmap
                }

                return@launch
            }

            onViewLoadingShow()

            val bitmap = with(Processor.getInstance(ProcessorArgs(userId = Processor.globalProcessorArgs?.userId, imagePath = imagePath))) {
                createMask(context!!, onProgressUpdate)
            }

            // A final progress of 105 is reported once the Processor returns.
            onProgressUpdate(105, "OK", 0)

            val processedBitmap = context?.let { context ->
                (bitmap ?: return@let null).processMask(context)
            }

            // The processed mask is written to the same cache file that the early return checks
            // for.
            activity?.run {
                processedBitmap?.saveToFile(activity = this, dirPath = filesDir.path, fileName = maskCacheFilename)
            }

            // The in-memory mask is recycled after saving, and the surface gets a copy decoded
            // back from disk.
            processedBitmap?.safeRecycle()

            val maskBitmap = bg {
                activity?.let { activity -> activity.loadImageSync(cacheFile?.path) }
            }.await()

            if (maskBitmap != null) {
                ui.drawSurfaceView.maskBitmap = maskBitmap
            }
        }

        // This runs as soon as the coroutine is launched, before the mask exists.
        currentImagePath = imagePath
    }

    fun processFilter(filter: Filter,
                      imagePath: String,
                      onViewLoadingShow: () -> Unit = {},
                      onProgressUpdate: (progress: Int, message: String, serviceCallCount: Int) -> Unit = { _, _, _ -> }
    ) {
        launch(UI) {
            onViewLoadingShow()

            val bitmap = with(Processor.getInstance(ProcessorArgs(filter = filter, userId = Processor.globalProcessorArgs?.userId, imagePath = imagePath))) {
                processFilter(context!!, onProgressUpdate)
            }

            onProgressUpdate(105, "OK", 0)

            // Gaussian blur requests mask creation whether or not the filter has a style prefix.
            if (filter.filterInfo == FilterInfo.GAUSSIAN_BLUR) {
                onCreateMaskByFilter()
            }

            // Any styled filter uses PROCESSING_NONE, whatever its FilterInfo.
            if (filter.filterInfo.stylePrefix != null) {
                ui.drawSurfaceView.currentShaderProgram = ShaderTools.PROCESSING_NONE
            }
            else {
                // Only FilterInfo values listed here get their own program; every other unstyled
                // value falls back to PROCESSING_NONE.
                ui.drawSurfaceView.currentShaderProgram = when (filter.filterInfo) {
                    FilterInfo.SHADER_VHS -> ShaderTools.PROCESSING_VHS
                    FilterInfo.SHADER_PIXELATE -> {
                        onCreateMaskByFilter()
                        ShaderTools.PROCESSING_PIXELATE
                    }
                    FilterInfo.SHADER_BOKEH -> {
                        onCreateMaskByFilter()
                        ShaderTools.PROCESSING_BOKEH
                    }
                    FilterInfo.SHADER_COLORTONE -> ShaderTools.PROCESSING_COLORTONE
                    FilterInfo.SHADER_SMOOTH_THRESHOLD -> {
                        onCreateMaskByFilter()
                        ShaderTools.PROCESSING_SMOOTH_THRESHOLD
                    }
                    FilterInfo.SHADER_EARLYBIRD -> ShaderTools.PROCESSING_EARLYBIRD
                    FilterInfo.SHADER_BRANNAN -> ShaderTools.PROCESSING_BRANNAN
                    else -> ShaderTools.PROCESSING_NONE
                }
            }

            // The shader program is chosen before the bitmap is handed over.
            ui.drawSurfaceView.processedBitmap = bitmap
        }

        // Like createMask, this records the inputs immediately, while processing is still pending.
        currentFilter = filter
        currentImagePath = imagePath
    }

    suspend fun getFinalImageBitmap(): Bitmap? {
        return ui.drawSurfaceView.getFinalImageBitmap()
    }

    override fun onPause() {
        // The surface pauses before the fragment does; on resume the order is reversed.
        ui.drawSurfaceView.onPause()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        ui.drawSurfaceView.onResume()
    }
}
