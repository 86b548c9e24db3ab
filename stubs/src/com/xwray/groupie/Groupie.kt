// Stand-in for Groupie (com.xwray.groupie), which no registry serves in a usable form: an adapter
// over groups of items, and expandable groups that show their children while expanded.
package com.xwray.groupie

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

interface Group {
    val itemCount: Int
    fun getItem(position: Int): Item<*>
    /** Told by the group when the items it shows change. */
    var onChanged: () -> Unit
}

open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var item: Item<*>? = null
}

abstract class Item<VH : GroupieViewHolder> : Group {
    abstract fun getLayout(): Int
    abstract fun bind(viewHolder: VH, position: Int)
    abstract fun createViewHolder(itemView: View): VH
    open fun unbind(holder: VH) {}

    override val itemCount get() = 1
    override fun getItem(position: Int): Item<*> = this
    override var onChanged: () -> Unit = {}
}

interface ExpandableItem {
    fun setExpandableGroup(onToggleListener: ExpandableGroup)
}

class ExpandableGroup(private val parent: Group) : Group {
    private val children = arrayListOf<Group>()
    var isExpanded = false
        private set
    override var onChanged: () -> Unit = {}

    init {
        (parent as? ExpandableItem)?.setExpandableGroup(this)
    }

    fun add(group: Group) {
        children.add(group)
        group.onChanged = { if (isExpanded) onChanged() }
        if (isExpanded) onChanged()
    }

    /**
     * Groupie's ExpandableGroup reports the children as a range inserted or removed; here the
     * toggle only calls onChanged.
     */
    fun onToggleExpanded() {
        isExpanded = !isExpanded
        onChanged()
    }

    override val itemCount: Int
        get() = parent.itemCount + if (isExpanded) children.sumOf { it.itemCount } else 0

    override fun getItem(position: Int): Item<*> {
        if (position < parent.itemCount) return parent.getItem(position)
        var index = position - parent.itemCount
        for (child in children) {
            if (index < child.itemCount) return child.getItem(index)
            index -= child.itemCount
        }
        throw IndexOutOfBoundsException("No item at $position")
    }
}

@Suppress("UNCHECKED_CAST")
open class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>() {
    private val groups = arrayListOf<Group>()

    /**
     * Each change reaches the adapter as notifyDataSetChanged, where Groupie notifies just the
     * range of items inserted, removed or changed.
     */
    fun add(group: Group) {
        groups.add(group)
        group.onChanged = { notifyDataSetChanged() }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Item<*> {
        var index = position
        for (group in groups) {
            if (index < group.itemCount) return group.getItem(index)
            index -= group.itemCount
        }
        throw IndexOutOfBoundsException("No item at $position")
    }

    override fun getItemCount() = groups.sumOf { it.itemCount }

    override fun getItemViewType(position: Int) = getItem(position).getLayout()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val item = (0 until itemCount).map { getItem(it) }.first { it.getLayout() == viewType }
        return item.createViewHolder(itemView) as VH
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position) as Item<VH>
        holder.item = item
        item.bind(holder, position)
    }

    override fun onViewRecycled(holder: VH) {
        (holder.item as Item<VH>?)?.unbind(holder)
        holder.item = null
    }
}
