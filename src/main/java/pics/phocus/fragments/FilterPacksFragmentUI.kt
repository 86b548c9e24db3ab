/*
 * Builds the filter list layout: a relative layout in the dark primary colour holding one
 * RecyclerView pinned to its bottom edge, stored in recyclerView for the fragment to fill.
 */
package pics.phocus.fragments

import android.support.v7.widget.RecyclerView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setBackgroundColorResource
import pics.phocus.R
import pics.phocus.layouts.genId

class FilterPacksFragmentUI : AnkoComponent<Any> {
    /**
     * Set only inside createView; reading it earlier throws.
     */
    lateinit var recyclerView: RecyclerView

    override fun createView(ui: AnkoContext<Any>) = with(ui) { relativeLayout { //fragment
        setBackgroundColorResource(R.color.colorPrimaryDark)

        recyclerView = recyclerView {
            isClickable = true
            isFocusable = true
        }.lparams {
            alignParentBottom()
        }.genId()
    }}
}
