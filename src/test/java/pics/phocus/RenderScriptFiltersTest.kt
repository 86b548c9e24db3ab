/*
 * Runs the on-device filters. A simple filter goes through Processor from an image path, a single
 * composite step goes through processSimple on a given bitmap, and FilterLibrary and processMask
 * are called directly. The tests check output sizes and the progress percentages reported on the
 * way.
 */
package pics.phocus

import android.graphics.Bitmap
import android.graphics.Color
import cn.cyviro.imagefilter.sample.FilterLibrary
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class RenderScriptFiltersTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    private val progress = arrayListOf<Int>()

    private fun Bitmap.size() = listOf(width, height)

    @Test
    fun simpleFilterRunsFromTheImagePathAndACompositeStepUsesTheBitmapItIsGiven() {
        val path = context.pictureFile("source.png", 1000, 500)
        val filter = Filter(FilterInfo.ILLUSION, FilterPackInfo.SIMPLE)
        val processor = Processor.getInstance(ProcessorArgs(filter, imagePath = path))
        val result = pumping { processor.processFilter(context) { p, _, _ -> progress.add(p) } }!!
        assertEquals(listOf(1000, 500), result.size())
        // A simple filter reports 10 twice, then 60, then 105 when finished.
        assertEquals(listOf(10, 10, 60, 105), progress)

        val step = FilterInfo.COMP_POP_BIGEYES_COLORTONE_ILLUSION.auxFilterInfoCustomizedList!![0]
        val given = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)
        // processSimple works on the bitmap it is given, so the result is 30x40 rather than the
        // 1000x500 picture at the path.
        val stepResult = pumping { processor.processSimple(context, { _, _, _ -> }, step, given) }!!
        assertEquals(listOf(30, 40), stepResult.size())
    }

    @Test
    fun filterWithoutValuesLeavesTheOutputUntouched() {
        val library = FilterLibrary(context)
        val output = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        library.setBitmaps(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), output)
        // Calling every FilterType with null values leaves the output bitmap untouched, so it
        // stays blue.
        FilterLibrary.FilterType.values().forEach { library.filter(it, null) }
        assertEquals(Color.BLUE, output.getPixel(2, 2))
    }

    @Test
    fun processMaskKeepsTheMaskSize() {
        val mask = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)
        // The processed mask keeps the input's 30x20 size.
        assertEquals(listOf(30, 20), mask.processMask(context)!!.size())
    }
}
