/*
 * A Groupie header row for a FilterPack that also acts as the toggle of its ExpandableGroup. On a
 * tap it first reports the pack to the listener, then expands or collapses the group. The group
 * reference reaches the item through setExpandableGroup.
 */
package pics.phocus.lists

import android.view.View
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_filter_pack.*
import pics.phocus.FilterPack
import pics.phocus.R
import pics.phocus.loadFromUrl

class FilterPackItem(
        private val parentItem: FilterPack,
        private val listener: (FilterPack) -> Unit
): Item(),
        ExpandableItem {

    /**
     * This is lateinit. It must be assigned through setExpandableGroup before the card is clicked,
     * or reading it in the click handler throws.
     */
    private lateinit var expandableGroup: ExpandableGroup

    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        this.expandableGroup = onToggleListener
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        with(viewHolder) {
            card_view.setOnClickListener {
                listener(parentItem)
                expandableGroup.onToggleExpanded()
            }
            // The cover icon comes from filters at coverIndex, so coverIndex must lie within
            // filters. For example, coverIndex 0 uses the first filter's icon.
            image_view.loadFromUrl((parentItem.filterPackInfo.filters[parentItem.filterPackInfo.coverIndex]).iconResId)
            text_view.text = text_view.context.getString(parentItem.filterPackInfo.titleRes)
            locked_icon.visibility = View.INVISIBLE
        }
    }

    override fun getLayout(): Int {
        return R.layout.item_filter_pack
    }

}
