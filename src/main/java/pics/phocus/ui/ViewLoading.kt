/*
 * Draws a circular progress ring centred in the view, with a diameter of half the view's smaller
 * side. Each draw moves the shown progress part of the way toward the target and asks for another
 * frame until the two meet.
 */
package pics.phocus.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import pics.phocus.R

/**
 * Draws the work's progress as a ring that moves toward targetProgress (0..1) a step each frame.
 */
class ViewLoading(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * resources.displayMetrics.density
        color = resources.getColor(R.color.colorAccent)
    }
    private val ring = RectF()

    var targetProgress = 0f
        set(value) {
            field = value
            invalidate()
        }

    var progress = 0f
        private set

    override fun onDraw(canvas: Canvas) {
        // The ring closes a fifth of the remaining gap on each frame. Going from 0 toward 1, it
        // shows 0.2, then 0.36, then 0.488, and so on.
        progress += (targetProgress - progress) * 0.2f
        // Once the gap is under 0.005, progress snaps to the target and no further redraw is
        // requested. Otherwise invalidate() schedules the next frame, so the animation runs only
        // while the view is being drawn.
        if (Math.abs(targetProgress - progress) < 0.005f) progress = targetProgress else invalidate()
        val radius = minOf(width, height) / 4f
        ring.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius)
        // The sweep starts at -90 degrees, which is twelve o'clock. The clamp means a target above
        // 1 still draws one full ring, and a target below 0 draws nothing.
        canvas.drawArc(ring, -90f, 360f * progress.coerceIn(0f, 1f), false, paint)
    }
}
