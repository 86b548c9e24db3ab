package pics.phocus.ui

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView

class DrawSurfaceView(context: Context) : GLSurfaceView(context) {
    var sourceBitmap: Bitmap? = null
    var processedBitmap: Bitmap? = null
    var maskBitmap: Bitmap? = null
    var brushSettings: BrushSettings? = null
    var currentShaderProgram = 0
    var binaryMixture = 1f
    var intensity = 0.5f
    var eraserMode = true
    var onIntensityVisible: () -> Unit = {}
    fun undo() {}
    suspend fun getFinalImageBitmap(): Bitmap? = null
}
