// Stand-in for Groupie's kotlin-android-extensions items (com.xwray.groupie.kotlinandroidextensions):
// the view holder is a LayoutContainer, so the synthetic view ids resolve inside it.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View
import com.xwray.groupie.GroupieViewHolder
import kotlinx.android.extensions.LayoutContainer

open class ViewHolder(override val containerView: View) : GroupieViewHolder(containerView), LayoutContainer

abstract class Item : com.xwray.groupie.Item<ViewHolder>() {
    override fun createViewHolder(itemView: View) = ViewHolder(itemView)
}
