/*
 * Shows every filter pack as an expandable row in a horizontal list, and each pack expands to show
 * its filters. onCreateView builds the Anko layout and keeps it in ui. onViewCreated then fills
 * that layout's RecyclerView, so ui must already be set. Clicks on filter rows go to
 * onFilterClick.
 */
package pics.phocus.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import org.jetbrains.anko.AnkoContext
import pics.phocus.Filter
import pics.phocus.FilterPack
import pics.phocus.FilterPackInfo
import pics.phocus.lists.FilterItem
import pics.phocus.lists.FilterPackItem

class FilterPacksFragment : Fragment() {
    private lateinit var ui: FilterPacksFragmentUI
    /**
     * This is read once in onViewCreated and handed to each FilterItem, so it must be assigned
     * before the view is created; a later assignment does not reach rows that already exist.
     */
    var onFilterClick: (Filter) -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ui = FilterPacksFragmentUI()
        return ui.createView(AnkoContext.create(activity, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(GroupAdapter<GroupieViewHolder>()) {
            FilterPackInfo.values().forEach { packInfo ->
                add(ExpandableGroup(FilterPackItem(FilterPack(packInfo), {})).apply {
                    packInfo.filters.forEach {
                        add(FilterItem(Filter(it, packInfo), onFilterClick))
                    }
                })
            }

            ui.recyclerView.apply {
                adapter = this@with
                layoutManager = android.support.v7.widget.LinearLayoutManager(view.context).apply {
                    orientation = android.support.v7.widget.LinearLayoutManager.HORIZONTAL
                }
                setHasFixedSize(true)
                bringToFront()
            }
        }
    }
}
