/*
 * A Groupie list row that shows one Filter with its icon and label. Tapping the card hands that
 * Filter to the listener.
 */
package pics.phocus.lists

import android.view.View
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_filter.*
import pics.phocus.Filter
import pics.phocus.R
import pics.phocus.loadFromUrl

class FilterItem(
        private val filterItem: Filter,
        val listener: (Filter) -> Unit
): Item(){

    /**
     * bind runs each time a holder is reused, so the click listener and both visibilities are set
     * again every time. The lock icon is always hidden here.
     */
    override fun bind(viewHolder: ViewHolder, position: Int) {
        with(viewHolder) {
            card_view.setOnClickListener {
                listener(filterItem)
            }
            image_view.loadFromUrl(filterItem.filterInfo.iconResId)
            // labelResId is a string resource, resolved through the text view's own context.
            text_view.text = text_view.context.getString(filterItem.filterInfo.labelResId)
            locked_icon.visibility = View.INVISIBLE
            text_view.visibility = View.VISIBLE
        }
    }

    override fun getLayout(): Int {
        return R.layout.item_filter
    }
}
