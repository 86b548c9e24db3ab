package pics.phocus

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spaces the gallery grid: every cell gets paddingPx on each side.
 */
class GridItemDecoration(private val paddingPx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Neighbouring cells each add paddingPx, so the gap between two cells is twice paddingPx,
        // while cells at the edge get paddingPx once.
        outRect.set(paddingPx, paddingPx, paddingPx, paddingPx)
    }
}
