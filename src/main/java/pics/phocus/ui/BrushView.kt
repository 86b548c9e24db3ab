package pics.phocus.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.view.View

/**
 * Preview of the brush: a disc whose diameter is the brush size in percent of the view, solid up
 * to the hardness and fading out beyond it.
 */
class BrushView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var size = BrushDialogAnko.DEFAULT_BRUSH_SIZE
        private set
    var hardness = BrushDialogAnko.DEFAULT_BRUSH_HARDNESS
        private set

    fun updateSettings(size: Int, hardness: Int) {
        this.size = size
        this.hardness = hardness
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // For a 400×300 view, the shorter side's half is 150: size equal to MAX_BRUSH_SIZE gives
        // radius 150, and half of it gives 75.
        val radius = minOf(width, height) / 2f * size / BrushDialogAnko.MAX_BRUSH_SIZE
        // A zero size, or a view not yet measured, draws nothing.
        if (radius <= 0f) return
        // The solid part ends at hardness percent of the radius; just below 1 keeps the stops apart.
        val solid = (hardness / 100f).coerceAtMost(0.999f)
        // The gradient depends on size, hardness and view size, so it is rebuilt on every draw.
        paint.shader = RadialGradient(width / 2f, height / 2f, radius,
                intArrayOf(Color.WHITE, Color.WHITE, Color.TRANSPARENT), floatArrayOf(0f, solid, 1f),
                Shader.TileMode.CLAMP)
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
