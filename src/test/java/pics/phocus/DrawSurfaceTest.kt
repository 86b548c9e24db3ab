/*
 * Checks the editor's DrawSurfaceView on a 1000x500 cropped picture: touch drags become strokes in
 * image pixels, the server mask is added and removed, and a filter result brings up the intensity
 * slider and the toolbar. fitCenter gives the on-screen rectangle of the picture, and touch points
 * are derived from it. Each test waits for surface.sourceBitmap first, because the surface loads
 * the picture asynchronously.
 */
package pics.phocus

import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pics.phocus.activities.DrawNewActivity
import pics.phocus.host.BackendStandIn
import pics.phocus.ui.BrushSettings
import pics.phocus.ui.DrawSurfaceView

class DrawSurfaceTest : AppTest() {
    /**
     * The cropped path is set before the activity is built, because the editor loads its picture
     * from App.croppedResizedImagePath.
     */
    private val path = RuntimeEnvironment.getApplication().pictureFile("cropped.png", 1000, 500).also { App.croppedResizedImagePath = it }
    private val activity = Robolectric.buildActivity(DrawNewActivity::class.java).setup().get()
    private val surface = activity.ui.drawFragment.view!!.find(DrawSurfaceView::class.java).single()

    init {
        pumpUntil { surface.sourceBitmap != null }
    }

    /**
     * The first point is sent as DOWN, the last as UP and any in between as MOVE. With two points
     * there is only DOWN and UP, and a single point sends just DOWN.
     */
    private fun drag(vararg points: PointF) = points.forEachIndexed { i, point ->
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        val time = SystemClock.uptimeMillis()
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time, action, point.x, point.y, 0))
    }

    /**
     * Rounds to whole pixels, so float error in the screen-to-image mapping does not break the
     * comparisons.
     */
    private fun PointF.rounded() = listOf(Math.round(x), Math.round(y))

    @Test
    fun dragsPaintStrokesInImagePixelsWithTheBrushAndUndoTakesThemBack() {
        // An image wider than tall but narrower in proportion than its container fills the height
        assertEquals(RectF(100f, 0f, 700f, 400f), Pair(1500f, 1000f).fitCenter(800f, 400f))
        val rect = Pair(1000f, 500f).fitCenter(surface.width.toFloat(), surface.height.toFloat())
        // Image pixels per screen pixel. Brush sizes are stored in image units, so a size of 20
        // becomes 20 * scale.
        val scale = 1000f / rect.width()
        activity.ui.drawFragment.setBrushSettings(BrushSettings(activity).apply { size = 20; hardness = 30 })
        drag(PointF(rect.centerX(), rect.centerY()), PointF(rect.left + rect.width() / 4, rect.top), PointF(rect.left, rect.top))
        val first = surface.strokes.single()
        // Centre, a quarter across the top, and the top-left corner map to (500,250), (250,0) and
        // (0,0) in the 1000x500 image.
        assertEquals(listOf(listOf(500, 250), listOf(250, 0), listOf(0, 0)), first.points.map { it.rounded() })
        // The first stroke is in eraser mode. Its hardness keeps the brush value of 30 unscaled.
        assertEquals(listOf(20 * scale, 30f, 1f), listOf(first.width, first.hardness.toFloat(), if (first.eraser) 1f else 0f))

        activity.ui.buttonEraser.performClick()
        idle()
        // A drag that starts and ends on the same point still adds a stroke. After the eraser
        // button it is not an eraser stroke.
        drag(PointF(rect.centerX(), rect.centerY()), PointF(rect.centerX(), rect.centerY()))
        assertEquals(listOf(true, false), surface.strokes.map { it.eraser })

        activity.ui.buttonUndo.performClick()
        idle()
        // Undo removes only the most recent stroke, and the first one is left unchanged.
        assertEquals(listOf(first), surface.strokes)
    }

    @Test
    fun maskButtonMakesTheServerMaskThenTakesItAwayAndTheMixtureFlips() {
        // The mask button asks the server, so the backend has to be running before the click.
        BackendStandIn.start()
        activity.ui.buttonMask.performClick()
        pumpUntil { surface.maskBitmap != null }
        // The mask comes back at the picture's own size, not at the surface's size.
        assertEquals(listOf(1000, 500), listOf(surface.maskBitmap!!.width, surface.maskBitmap!!.height))
        activity.ui.buttonMask.performClick()
        idle()
        assertEquals(null, surface.maskBitmap)

        // The mask starts as it is (mixture 1), the first flip inverts it
        for (mixture in listOf(0f, 1f)) {
            activity.ui.buttonBinaryMixture.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(listOf(mixture, mixture * 180f), listOf(surface.binaryMixture, activity.ui.buttonBinaryMixture.rotationY))
        }
    }

    @Test
    fun aFilterResultOpensTheIntensitySliderAndRevealsTheToolbar() {
        // The Next button stays invisible until a filter has produced a result.
        assertEquals(View.INVISIBLE, activity.ui.buttonNext.visibility)
        activity.ui.drawFragment.processFilter(Filter(FilterInfo.SHADER_VHS, FilterPackInfo.SIMPLE), path)
        // The surface switches to shader program 2 once the filter's result is in place.
        pumpUntil { surface.currentShaderProgram == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1f, activity.ui.buttonNext.alpha)
        assertEquals(View.VISIBLE, activity.ui.buttonNext.visibility)
        val slider = activity.ui.drawFragment.view!!.find(SeekBar::class.java).single()
        // The slider's container has opened to a positive height, and intensity starts at one
        // half.
        assertTrue((slider.parent as View).layoutParams.height > 0)
        assertEquals(0.5f, surface.intensity)

        val final = pumping { activity.ui.drawFragment.getFinalImageBitmap() }!!
        // The final image keeps the 1000x500 size of the source picture, not the size of the
        // surface.
        assertEquals(listOf(1000, 500), listOf(final.width, final.height))
    }
}
