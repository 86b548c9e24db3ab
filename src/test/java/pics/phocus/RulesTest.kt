/*
 * Checks smaller rules: saving and copying files, the preset values of composite aux filters, and
 * the loading overlay hiding once progress passes one. Each test builds its own objects and checks
 * the outcome directly.
 */
package pics.phocus

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import pics.phocus.activities.DrawNewActivity
import pics.phocus.fragments.ViewLoadingFragment
import pics.phocus.ui.ViewLoading

class RulesTest : AppTest() {
    @Test
    fun saveToFileResizesTheLongerSideAndRefusesOtherExtensions() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dir = activity.filesDir.path
        val bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888)
        // The longer side 2000 is scaled to 500, a factor of 0.25, so 1000 becomes 250.
        assertTrue(bitmap.saveToFile(activity, dir, "wide.png", maxSize = 500))
        BitmapFactory.decodeFile("$dir/wide.png").let { assertEquals(listOf(500, 250), listOf(it.width, it.height)) }
        // For a tall picture the height is the longer side, and 300 scaled to 150 halves the width
        // to 50.
        assertTrue(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888).saveToFile(activity, dir, "tall.jpeg", maxSize = 150))
        BitmapFactory.decodeFile("$dir/tall.jpeg").let { assertEquals(listOf(50, 150), listOf(it.width, it.height)) }
        assertFalse(bitmap.saveToFile(activity, dir, "image.gif"))
        // A refused extension writes no file at all.
        assertFalse(File(dir, "image.gif").exists())
        // Copying from a path that does not exist returns false.
        assertFalse("$dir/missing.png".copyFileTo("$dir/copy.png"))
        assertTrue("$dir/wide.png".copyFileTo("$dir/copy.png"))
    }

    @Test
    fun compositeAuxFiltersTakeTheirPresetsWhileTheAuxFilterKeepsItsDefaults() {
        val aux = FilterInfo.COMP_GINGER_COLORTONE_CLEANGLASS.auxFilterInfoCustomizedList!!.single()
        assertEquals(listOf(75, 85, 100, 50), aux._customizeList!!.map { it.value })
        // In the aux copy the preset replaces both value and defaultValue.
        assertEquals(listOf(75, 85, 100, 50), aux._customizeList!!.map { it.defaultValue })
        // The COLOR_TONE entry itself keeps its own values, 10, 10, 70, 30.
        assertEquals(listOf(10, 10, 70, 30), FilterInfo.COLOR_TONE.customizeList!!.map { it.value })
        assertEquals("sep_140", FilterInfo.COMP_GINGER_COLORTONE_CLEANGLASS.stylePrefix)
        // A preset longer than the aux filter's list is cut to it
        assertEquals(6, FilterInfo.COMP_JAPAN_BIGEYES_COLORTONE_BLUR.auxFilterInfoCustomizedList!![1]._customizeList!!.size)
    }

    @Test
    fun loadingOverlayResetsAndHidesOncePastOne() {
        val activity = Robolectric.buildActivity(DrawNewActivity::class.java).setup().get()
        idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ViewLoadingFragment>().single()
        activity.showFragment(fragment)
        idle()
        val ring = fragment.view!!.find(ViewLoading::class.java).single()
        var hidden = 0
        fragment.onHide = { hidden++ }
        fragment.updateProgress(0.5f, "Running")
        assertEquals(0.5f, ring.targetProgress)
        // Progress past one resets the ring's target to 0 and calls onHide once.
        fragment.updateProgress(1.05f, "OK")
        assertEquals(listOf(0f, 1), listOf(ring.targetProgress, hidden))
        activity.hideFragment(fragment)
        idle()
        // Once the fragment is hidden, another update past one does not call onHide again.
        fragment.updateProgress(1.05f, "OK")
        assertEquals(1, hidden)
    }
}
