/*
 * Checks the editor's filter strip, where one row per pack expands to that pack's filters and
 * collapses again. Taps on view holders drive it, the labels are read back after layout, and any
 * tapped filter is collected through onFilterClick.
 */
package pics.phocus

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import pics.phocus.activities.DrawNewActivity

class FilterStripTest : AppTest() {
    @Test
    fun packsExpandToTheirFiltersAndAFilterTapReachesOnFilterClick() {
        val controller = Robolectric.buildActivity(DrawNewActivity::class.java).create()
        val activity = controller.get()
        val clicked = arrayListOf<Filter>()
        // The callback is set after create but before start, so it is already in place when the
        // strip first binds.
        activity.ui.filterPacksFragment.onFilterClick = { clicked.add(it) }
        controller.start().resume().visible()
        idle()
        val strip = activity.ui.filterPacksFragment.view!!.find(RecyclerView::class.java).single()
        // Lays the strip out again and reads every TextView's text in on-screen order.
        fun labels() = strip.layOut().find(TextView::class.java).map { it.text.toString() }

        val titles = FilterPackInfo.values().map { activity.getString(it.titleRes) }
        assertEquals(titles, labels().take(titles.size))
        assertEquals(titles.size, strip.adapter!!.itemCount)

        val pack = FilterPackInfo.SIMPLE
        // Tapping the first pack's row inserts the pack's filters right after it, which grows
        // itemCount by their number.
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val filterLabels = pack.filters.map { activity.getString(it.labelResId) }
        assertEquals(titles.size + pack.filters.size, strip.adapter!!.itemCount)
        assertEquals(listOf(titles[0]) + filterLabels.take(3), labels().take(4))

        // With the pack at position 0 and its filters from position 1, position 2 is the pack's
        // second filter.
        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(Filter(pack.filters[1], pack)), clicked)

        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the expanded pack again removes its filters, leaving only the pack rows.
        assertEquals(titles.size, strip.adapter!!.itemCount)
    }
}
