/*
 * Touches on the UI thread become strokes in image-pixel coordinates. Property setters and stroke
 * edits only store state and call requestRender, and the GL thread's SurfaceRenderer picks up the
 * changes at the start of each frame in sync. Bitmaps are uploaded again when a property points to
 * a different object, and the mask is rebuilt from scratch whenever maskVersion differs from the
 * version last drawn. Each frame then draws the composite into the view; getFinalImageBitmap runs
 * the same composite offscreen on the GL thread and reads it back. The strokes list is shared by
 * both threads and is locked on itself where it is copied or edited.
 */
package pics.phocus.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLES20.*
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.view.MotionEvent
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import pics.phocus.fitCenter

/**
 * The editor's surface: shows the source fitted into the view, mixed by fsImage with the processed
 * image (or a shader effect) where the mask lets it through. The mask lives in a framebuffer at the
 * source's size: white at start (the effect shows everywhere) or maskBitmap, with the brush strokes
 * painted into it by the solid program.
 */
class DrawSurfaceView(context: Context) : GLSurfaceView(context) {

    /** A brush stroke: its points in image pixels, its width in image pixels. */
    class Stroke(val width: Float, val hardness: Int, val eraser: Boolean) {
        /**
         * Appended to by touch events on the UI thread and copied by the GL thread, both while
         * holding the strokes lock.
         */
        val points = arrayListOf<PointF>()
    }

    @Volatile var sourceBitmap: Bitmap? = null
        set(value) {
            field = value
            // Strokes are in the old source's pixel coordinates, so they are dropped along with
            // it.
            synchronized(strokes) { strokes.clear() }
            redrawMask()
        }
    @Volatile var processedBitmap: Bitmap? = null
        set(value) {
            field = value
            // Only a non-null image fires the callback; clearing it just redraws.
            if (value != null) onIntensityVisible()
            requestRender()
        }
    /** Where the effect shows, as the mask starts; null starts it fully white. */
    @Volatile var maskBitmap: Bitmap? = null
        set(value) {
            field = value
            // A new starting mask discards painted strokes, since the mask is rebuilt from its
            // start plus the strokes.
            synchronized(strokes) { strokes.clear() }
            redrawMask()
        }
    /**
     * When null, touches fall back to the default brush size and hardness.
     */
    var brushSettings: BrushSettings? = null
    /**
     * Sent to fsImage as the processing type uniform; any value other than PROCESSING_NONE fires
     * onIntensityVisible.
     */
    @Volatile var currentShaderProgram = ShaderTools.PROCESSING_NONE
        set(value) {
            field = value
            if (value != ShaderTools.PROCESSING_NONE) onIntensityVisible()
            requestRender()
        }
    /**
     * Sent unchanged to fsImage each frame; the setter only asks for a redraw.
     */
    @Volatile var binaryMixture = 1f
        set(value) {
            field = value
            requestRender()
        }
    /**
     * Sent unchanged to fsImage each frame; starts at the midpoint 0.5.
     */
    @Volatile var intensity = 0.5f
        set(value) {
            field = value
            requestRender()
        }
    /** The eraser button starts highlighted: strokes take the effect away until it is switched off. */
    var eraserMode = true
    /**
     * Runs on whatever thread sets processedBitmap or currentShaderProgram.
     */
    var onIntensityVisible: () -> Unit = {}

    val strokes = arrayListOf<Stroke>()
    /**
     * Bumped on the UI thread; the GL thread rebuilds the mask when this differs from the version
     * it last drew.
     */
    @Volatile private var maskVersion = 0
    /**
     * In view coordinates, since the highlight is drawn over the view rather than into the mask.
     */
    @Volatile private var highlightPoint = PointF()
    /**
     * Zero hides the highlight; a lifted finger sets it to zero.
     */
    @Volatile private var highlightRadius = 0f
    private val renderer = SurfaceRenderer()

    init {
        // The shaders are OpenGL ES 2.0 programs, so the context must be version 2.
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        // Frames are drawn only after requestRender, which every state change below calls.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    fun undo() {
        // With no stroke to remove the method returns before asking for a redraw.
        synchronized(strokes) { strokes.removeLastOrNull() } ?: return
        redrawMask()
    }

    private fun redrawMask() {
        // The mask is not edited incrementally; the bumped version makes the next frame rebuild it
        // with the current strokes.
        maskVersion++
        requestRender()
    }

    /** The composite at the source's size, without the highlight; null before a source is set. */
    suspend fun getFinalImageBitmap(): Bitmap? = suspendCoroutine { continuation ->
        queueEvent { continuation.resume(renderer.renderFinal()) }
    }

    /** The rectangle the source fills in the view. */
    private fun fitted(source: Bitmap): RectF =
            Pair(source.width.toFloat(), source.height.toFloat()).fitCenter(width.toFloat(), height.toFloat())

    /**
     * Maps a touch from view to image pixels through the fitted rectangle. E.g. a 2000-pixel-wide
     * source fitted into a 1000-wide rectangle at left 40 gives scale 2, so a touch at x 540 lands
     * on image x 1000. The brush size is in view pixels, so size times scale is the stroke width
     * in image pixels.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Before a source exists touches are not consumed.
        val source = sourceBitmap ?: return false
        val rect = fitted(source)
        val scale = source.width / rect.width()
        val point = PointF((event.x - rect.left) * scale, (event.y - rect.top) * scale)
        val size = (brushSettings?.size ?: BrushDialogAnko.DEFAULT_BRUSH_SIZE).toFloat()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> synchronized(strokes) {
                // Each stroke keeps the hardness and eraser mode current at touch-down, so later
                // changes affect only new strokes.
                strokes.add(Stroke(size * scale, brushSettings?.hardness ?: BrushDialogAnko.DEFAULT_BRUSH_HARDNESS, eraserMode))
            }
            // Moves and lifts extend the last stroke; other actions such as cancel are not
            // consumed.
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> if (strokes.isEmpty()) return false
            else -> return false
        }
        synchronized(strokes) { strokes.last().points.add(point) }
        highlightPoint = PointF(event.x, event.y)
        // Lifting the finger hides the highlight; otherwise its radius is half the brush size in
        // view pixels.
        highlightRadius = if (event.actionMasked == MotionEvent.ACTION_UP) 0f else size / 2f
        redrawMask()
        return true
    }

    /**
     * Every method here runs on the GL thread, where all GL calls must be made.
     */
    private inner class SurfaceRenderer : Renderer {
        /**
         * One projection shared by all passes; each pass sets it before drawing, with y growing
         * down for the view and up for offscreen targets.
         */
        private val matrix = FloatArray(16)
        private var viewWidth = 0
        private var viewHeight = 0
        /**
         * Identity of the bitmaps last uploaded; sync compares them by reference to the current
         * properties.
         */
        private var uploadedSource: Bitmap? = null
        private var uploadedProcessed: Bitmap? = null
        private var uploadedMask: Bitmap? = null
        /**
         * Texture and framebuffer names, where 0 means none.
         */
        private var sourceTexture = 0
        private var processedTexture = 0
        private var maskBitmapTexture = 0
        private var maskTexture = 0
        private var maskFramebuffer = 0
        /**
         * Starts at -1 so the first frame always draws the mask.
         */
        private var maskDrawnVersion = -1

        /**
         * Runs for each new GL context; the programs are stored in ShaderTools fields that the
         * drawing methods read.
         */
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            ShaderTools.spImage = program(ShaderTools.vsImage, ShaderTools.fsImage)
            ShaderTools.spSolidColor = program(ShaderTools.vsSolidColor, ShaderTools.fsSolidColor)
            ShaderTools.spEasyImage = program(ShaderTools.vsEasyImage, ShaderTools.fsEasyImage)
            // A new context holds none of the old textures or framebuffers.
            uploadedSource = null
            uploadedProcessed = null
            uploadedMask = null
            sourceTexture = 0
            processedTexture = 0
            maskBitmapTexture = 0
            maskTexture = 0
            maskFramebuffer = 0
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            viewWidth = width
            viewHeight = height
        }

        /**
         * sync runs first because it may leave the mask framebuffer bound; the default framebuffer
         * and view viewport are set after it.
         */
        override fun onDrawFrame(gl: GL10?) {
            val source = sync()
            glBindFramebuffer(GL_FRAMEBUFFER, 0)
            glViewport(0, 0, viewWidth, viewHeight)
            glClearColor(0f, 0f, 0f, 0f)
            glClear(GL_COLOR_BUFFER_BIT)
            // With no source the frame is left cleared to transparent.
            if (source == null) return
            // Top 0 and bottom viewHeight make y grow down, so fitted rectangles in view pixels
            // map straight to the screen.
            Matrix.orthoM(matrix, 0, 0f, viewWidth.toFloat(), viewHeight.toFloat(), 0f, -1f, 1f)
            drawComposite(fitted(source), source, highlightPoint, highlightRadius)
        }

        /** Uploads what changed since the last frame and redraws the mask; returns the source. */
        private fun sync(): Bitmap? {
            val source = sourceBitmap ?: return null
            // A new source also needs a new mask target at its size; deleting names that are still
            // 0 is ignored by GL.
            if (source !== uploadedSource) {
                sourceTexture = upload(source, sourceTexture)
                glDeleteFramebuffers(1, intArrayOf(maskFramebuffer), 0)
                glDeleteTextures(1, intArrayOf(maskTexture), 0)
                maskTexture = texture(source.width, source.height, null)
                maskFramebuffer = framebuffer(maskTexture)
                uploadedSource = source
                // Forces the new, empty mask texture to be drawn this frame.
                maskDrawnVersion = -1
            }
            val processed = processedBitmap
            if (processed !== uploadedProcessed) {
                // A null processed image yields texture 0, and drawComposite then uses the source
                // in its place.
                processedTexture = upload(processed, processedTexture)
                uploadedProcessed = processed
            }
            val mask = maskBitmap
            if (mask !== uploadedMask) {
                maskBitmapTexture = upload(mask, maskBitmapTexture)
                uploadedMask = mask
                // The mask starts from this bitmap, so a new one needs a redraw.
                maskDrawnVersion = -1
            }
            // Read once, so a bump that arrives during drawing still differs next frame and causes
            // another redraw.
            val version = maskVersion
            if (version != maskDrawnVersion) {
                drawMask(source)
                maskDrawnVersion = version
            }
            return source
        }

        /** The mask from its start, then every stroke with the solid program. */
        private fun drawMask(source: Bitmap) {
            // Renders into the source-sized mask texture; bottom 0 and top height put the image's
            // first row at framebuffer row 0, the row bindQuad gives t = 0, so source and mask
            // line up at the same coordinates.
            glBindFramebuffer(GL_FRAMEBUFFER, maskFramebuffer)
            glViewport(0, 0, source.width, source.height)
            Matrix.orthoM(matrix, 0, 0f, source.width.toFloat(), 0f, source.height.toFloat(), -1f, 1f)
            // White everywhere is the starting mask when no mask bitmap is set.
            glClearColor(1f, 1f, 1f, 1f)
            glClear(GL_COLOR_BUFFER_BIT)
            val imageQuad = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
            // The mask bitmap is stretched over the whole image quad, whatever its own size.
            if (maskBitmapTexture != 0) {
                val program = ShaderTools.spEasyImage
                glUseProgram(program)
                bindQuad(program, imageQuad)
                bindTexture(program, ShaderTools.sourceTextureVar, 0, maskBitmapTexture)
                glDrawArrays(GL_TRIANGLE_STRIP, 0, 4)
            }
            val program = ShaderTools.spSolidColor
            glUseProgram(program)
            glUniformMatrix4fv(glGetUniformLocation(program, ShaderTools.matrixVar), 1, false, matrix, 0)
            glEnable(GL_BLEND)
            // Colour blends by the stroke's alpha, while destination alpha is kept unchanged.
            glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ZERO, GL_ONE)
            // The list is copied under the lock so touches can add strokes while this pass draws.
            synchronized(strokes) { strokes.toList() }.forEach { drawStroke(program, it) }
            glDisable(GL_BLEND)
            glBindFramebuffer(GL_FRAMEBUFFER, 0)
        }

        /** A strip as wide as the stroke, a_delta running from -1 to 1 across it. */
        private fun drawStroke(program: Int, stroke: Stroke) {
            val points = synchronized(strokes) { stroke.points.toList() }
            if (points.isEmpty()) return
            // A single tap gets a second point 0.01 pixels to the right, giving the normal below a
            // direction.
            val path = if (points.size == 1) listOf(points[0], PointF(points[0].x + 0.01f, points[0].y)) else points
            val half = stroke.width / 2f
            val positions = FloatArray(path.size * 4)
            val deltas = FloatArray(path.size * 2)
            path.forEachIndexed { i, point ->
                val next = path[minOf(i + 1, path.size - 1)]
                val previous = path[maxOf(i - 1, 0)]
                val dx = next.x - previous.x
                val dy = next.y - previous.y
                // Coinciding neighbours give length 0; using 1 avoids dividing by zero and leaves
                // a zero normal.
                val length = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat().takeIf { it > 0f } ?: 1f
                val nx = -dy / length * half
                val ny = dx / length * half
                floatArrayOf(point.x + nx, point.y + ny, point.x - nx, point.y - ny).copyInto(positions, i * 4)
                // Each pair gets delta 1 on one side and -1 on the other, which the shader
                // receives interpolated across the stroke's width.
                deltas[i * 2] = 1f
                deltas[i * 2 + 1] = -1f
            }
            attribute(program, ShaderTools.positionVar, positions, 2)
            attribute(program, ShaderTools.deltaVar, deltas, 1)
            // Feather is the soft share of the half-width, e.g. hardness 80 gives 0.2.
            glUniform1f(glGetUniformLocation(program, ShaderTools.featherVar), 1f - stroke.hardness / 100f)
            glUniform1i(glGetUniformLocation(program, ShaderTools.eraserModeVar), if (stroke.eraser) 1 else 0)
            // Two vertices per point, so the strip's triangles join consecutive pairs.
            glDrawArrays(GL_TRIANGLE_STRIP, 0, path.size * 2)
        }

        /** fsImage over quad: the source, the processed image (the source until one arrives) and the mask. */
        private fun drawComposite(quad: RectF, source: Bitmap, highlight: PointF, radius: Float) {
            val program = ShaderTools.spImage
            glUseProgram(program)
            bindQuad(program, quad)
            // Units 0, 1 and 2 carry the source, the processed image and the mask, and each
            // sampler uniform is told its unit.
            bindTexture(program, ShaderTools.sourceTextureVar, 0, sourceTexture)
            bindTexture(program, ShaderTools.processedTextureVar, 1, if (processedTexture != 0) processedTexture else sourceTexture)
            bindTexture(program, ShaderTools.frameTextureVar, 2, maskTexture)
            glUniform1f(glGetUniformLocation(program, ShaderTools.binaryMixtureVar), binaryMixture)
            glUniform1f(glGetUniformLocation(program, ShaderTools.intensityVar), intensity)
            glUniform1i(glGetUniformLocation(program, ShaderTools.processingTypeVar), currentShaderProgram)
            glUniform1f(glGetUniformLocation(program, ShaderTools.widthVar), source.width.toFloat())
            glUniform1f(glGetUniformLocation(program, ShaderTools.heightVar), source.height.toFloat())
            // Offscreen renders pass a zero radius, so no highlight reaches the saved image.
            glUniform2f(glGetUniformLocation(program, ShaderTools.highlightPointVar), highlight.x, highlight.y)
            glUniform1f(glGetUniformLocation(program, ShaderTools.highlightRadiusVar), radius)
            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4)
        }

        /** Renders the composite offscreen at the source's size; rows come back in bitmap order. */
        fun renderFinal(): Bitmap? {
            // sync first, so the latest bitmaps, mask and strokes are in place before rendering.
            val source = sync() ?: return null
            val texture = texture(source.width, source.height, null)
            // framebuffer() leaves the new target bound, so the composite below draws into it, not
            // the view.
            val framebuffer = framebuffer(texture)
            glViewport(0, 0, source.width, source.height)
            // Bottom 0 and top height put the bitmap's first row at framebuffer row 0, the row
            // glReadPixels returns first.
            Matrix.orthoM(matrix, 0, 0f, source.width.toFloat(), 0f, source.height.toFloat(), -1f, 1f)
            drawComposite(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), source, PointF(), 0f)
            // Four bytes per pixel for the RGBA read.
            val pixels = ByteBuffer.allocateDirect(source.width * source.height * 4).order(ByteOrder.nativeOrder())
            glReadPixels(0, 0, source.width, source.height, GL_RGBA, GL_UNSIGNED_BYTE, pixels)
            // The default framebuffer is bound again, and the next onDrawFrame sets its own
            // viewport.
            glBindFramebuffer(GL_FRAMEBUFFER, 0)
            glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
            glDeleteTextures(1, intArrayOf(texture), 0)
            return Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888).apply {
                // ARGB_8888 stores bytes as R, G, B, A, the same order glReadPixels wrote; the
                // buffer is rewound to its start before copying.
                copyPixelsFromBuffer(pixels.rewind())
            }
        }

        private fun program(vertexShader: String, fragmentShader: String): Int {
            val program = glCreateProgram()
            glAttachShader(program, ShaderTools.loadShader(GL_VERTEX_SHADER, vertexShader))
            glAttachShader(program, ShaderTools.loadShader(GL_FRAGMENT_SHADER, fragmentShader))
            glLinkProgram(program)
            return program
        }

        /** The quad's corners with texture coordinates: t = 0 is the bitmap's first row. */
        private fun bindQuad(program: Int, quad: RectF) {
            glUniformMatrix4fv(glGetUniformLocation(program, ShaderTools.matrixVar), 1, false, matrix, 0)
            attribute(program, ShaderTools.positionVar,
                    floatArrayOf(quad.left, quad.top, quad.right, quad.top, quad.left, quad.bottom, quad.right, quad.bottom), 2)
            attribute(program, ShaderTools.texCoordVar, floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f), 2)
        }

        private fun attribute(program: Int, name: String, values: FloatArray, size: Int) {
            val location = glGetAttribLocation(program, name)
            // Client-side attribute arrays must be direct buffers in native byte order.
            val buffer: FloatBuffer = ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            buffer.put(values).position(0)
            glEnableVertexAttribArray(location)
            // Stride 0 means the values are tightly packed, size floats per vertex.
            glVertexAttribPointer(location, size, GL_FLOAT, false, 0, buffer)
        }

        private fun bindTexture(program: Int, name: String, unit: Int, texture: Int) {
            glActiveTexture(GL_TEXTURE0 + unit)
            glBindTexture(GL_TEXTURE_2D, texture)
            glUniform1i(glGetUniformLocation(program, name), unit)
        }

        private fun texture(width: Int, height: Int, bitmap: Bitmap?): Int {
            val ids = IntArray(1)
            glGenTextures(1, ids, 0)
            glBindTexture(GL_TEXTURE_2D, ids[0])
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
            // A bitmap supplies its own size and pixels; without one, storage of width by height
            // is allocated with no contents.
            if (bitmap != null) GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0)
            else glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null)
            return ids[0]
        }

        /** Replaces the old texture with one of bitmap; none (0) for no bitmap. */
        private fun upload(bitmap: Bitmap?, old: Int): Int {
            // Deleting name 0 is ignored, so the first upload needs no check.
            glDeleteTextures(1, intArrayOf(old), 0)
            return if (bitmap == null) 0 else texture(bitmap.width, bitmap.height, bitmap)
        }

        private fun framebuffer(texture: Int): Int {
            val ids = IntArray(1)
            glGenFramebuffers(1, ids, 0)
            glBindFramebuffer(GL_FRAMEBUFFER, ids[0])
            // The framebuffer stays bound on return, so callers must bind 0 again before drawing
            // to the view.
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texture, 0)
            return ids[0]
        }
    }
}
