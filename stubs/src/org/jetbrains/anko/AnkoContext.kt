// Stand-in for Anko (org.jetbrains.anko), which no registry serves: the DSL core the layouts call
// (AnkoComponent, AnkoContext, ankoView, lparams, layout-rule helpers, dimensions, view setters).
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        throw UnsupportedOperationException()
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException()
    }

    companion object {
        fun <T> create(ctx: Context?, owner: T, setContentView: Boolean = false): AnkoContext<T> =
                AnkoContextImpl(ctx ?: throw IllegalStateException("No context for $owner"), owner, setContentView)
    }
}

/**
 * Holds the single root view added to it; with setContentView it also becomes the activity's
 * content.
 */
open class AnkoContextImpl<T>(
        override val ctx: Context,
        override val owner: T,
        private val setContentView: Boolean
) : AnkoContext<T> {
    private var myView: View? = null

    override val view: View
        get() = myView ?: throw IllegalStateException("View was not set previously")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (myView != null) throw IllegalStateException("View is already set: $myView")
        myView = view
        // This stub casts ctx straight to Activity; Anko also unwraps a ContextWrapper.
        if (setContentView) (ctx as android.app.Activity).setContentView(view)
    }
}
