/*
 * Runs art and composite filters against the local backend and checks the returned pixels and the
 * progress percentages along the way. Every run goes through Processor.getInstance with fresh
 * ProcessorArgs and records each progress value into a shared list. Later steps read the user id
 * from Processor.globalProcessorArgs, so each test depends on the previous run having set it.
 */
package pics.phocus

import android.graphics.Color
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import pics.phocus.host.BackendStandIn
import pics.phocus.rest.uploadQuery

class ArtBackendTest : AppTest() {
    /**
     * The backend is started for each test instance, so every test talks to a freshly started
     * server.
     */
    private val backend = BackendStandIn.start()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A 400x300 picture filled with one colour. Its pixels differ clearly from the server's
     * result, so assertColor can tell the two apart.
     */
    private val path = context.pictureFile("art.png", 400, 300, Color.rgb(40, 160, 90))
    private val progress = CopyOnWriteArrayList<Int>()

    private fun processor(info: FilterInfo, userId: String? = null, imagePath: String = path) =
            Processor.getInstance(ProcessorArgs(Filter(info, FilterPackInfo.CANVAS), userId, imagePath))

    /**
     * pumping drives processFilter to completion. Only the first argument of the progress
     * callback, the percentage, is kept.
     */
    private fun run(info: FilterInfo, userId: String? = null, imagePath: String = path) = pumping {
        processor(info, userId, imagePath).processFilter(context) { p, _, _ -> progress.add(p) }
    }

    /**
     * Compares red, green and blue by shifting 16, 8 and 0 bits. Each channel may differ by at
     * most 11, and alpha is not compared.
     */
    private fun assertColor(expected: Int, actual: Int) = listOf(16, 8, 0).forEach {
        val difference = (expected shr it and 0xFF) - (actual shr it and 0xFF)
        assertTrue("${Integer.toHexString(actual)} far from ${Integer.toHexString(expected)}", Math.abs(difference) < 12)
    }

    @Test
    fun artFilterUploadsWaitsInTheQueueAndReturnsTheServersImage() {
        val result = run(FilterInfo.ART_LEATHER)!!
        assertColor(Color.rgb(215, 95, 165), result.getPixel(200, 150))
        // Queue 2 of a starting 2, then 1: (26 + 39 * (1 - 1 / 2))
        assertEquals(listOf(26, 26, 45), progress.filter { it in 26..65 })
        // A finished run always ends by reporting 105, which is past the 0..100 range.
        assertEquals(105, progress.last())
        // The first value above 10 has to fall in the upload range, at 25 or below, before any
        // queue values appear.
        assertTrue(progress.first { it > 10 } in 0..25)

        // A known user whose result is done gets it at once, with no new upload
        val userId = Processor.globalProcessorArgs!!.userId!!
        progress.clear()
        assertColor(Color.rgb(215, 95, 165), run(FilterInfo.ART_LEATHER, userId)!!.getPixel(10, 10))
        // A result that is already done is fetched straight away, so the only progress reported is
        // the starting 10.
        assertEquals(listOf(10), progress)
    }

    @Test
    fun unknownUserUploadsAgainAndAFailedUploadGivesNothing() {
        assertTrue(run(FilterInfo.ART_STEEL, userId = "unknown") != null)
        // An id the server does not know is replaced by a new one after a fresh upload.
        assertTrue(Processor.globalProcessorArgs!!.userId != "unknown")
        // A picture path with no file behind it makes the whole run return null instead of
        // throwing.
        assertNull(run(FilterInfo.ART_STEEL, imagePath = "${context.filesDir}/missing.png"))
        // An upload with no progress callbacks still sends the file
        assertTrue(pumping { uploadQuery(path) }!!.body()!!.success)
    }

    @Test
    fun aNewerRequestStopsThePollingOneAndRemovesItsTask() {
        // Starts a run on the IO dispatcher without waiting for it, so the test can act while it
        // is still polling.
        val first = GlobalScope.async(Dispatchers.IO) { processor(FilterInfo.ART_POP).processFilter(context) { p, _, _ -> progress.add(p) } }
        // Any value past 26 means the upload has finished and the queue is being polled, so the
        // server task exists by now.
        pumping { while (!progress.any { it > 26 }) delay(5) }
        val userId = Processor.globalProcessorArgs!!.userId!!
        assertTrue(backend.hasTask(userId, "sep_112"))
        // New args for the same user, with no filter, are enough to stop the earlier run. That
        // run's await then yields null.
        Processor.getInstance(ProcessorArgs(null, userId, path))
        assertNull(pumping { first.await() })
        assertTrue(!backend.hasTask(userId, "sep_112"))
    }

    @Test
    fun compositeRunsItsAuxStepsOnTheArtImageAndCreateMaskReturnsTheServerMask() {
        val result = run(FilterInfo.COMP_SWAMPY_LOOKUP)!!
        // The art image is loaded at the app's bitmap bound
        assertEquals(listOf(1000, 750), listOf(result.width, result.height))
        // The aux step goes on from where the art stage ended
        assertEquals(listOf(78, 78, 105), progress.takeLast(3))
        val userId = Processor.globalProcessorArgs!!.userId!!
        // The composite's style prefix sep_142 stays registered as a server task after the run.
        assertTrue(backend.hasTask(userId, "sep_142"))

        // createMask is called with a null filter, and only the user id and path are used. Its
        // progress callback is ignored.
        val mask = pumping { Processor.getInstance(ProcessorArgs(null, userId, path)).createMask(context) { _, _, _ -> } }!!
        assertColor(Color.WHITE, mask.getPixel(200, 150))
        // The mask is white at the picture's centre and black near its corner.
        assertColor(Color.BLACK, mask.getPixel(5, 5))
        assertTrue(backend.hasTask(userId, "mask"))
    }
}
