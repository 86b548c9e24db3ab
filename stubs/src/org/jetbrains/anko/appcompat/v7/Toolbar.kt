// Stand-in for Anko's appcompat builders (org.jetbrains.anko.appcompat.v7).
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

open class _Toolbar(ctx: Context) : Toolbar(ctx) {
    /**
     * Width and height have no defaults, unlike Anko's wrapContent.
     */
    fun <T : View> T.lparams(width: Int, height: Int, init: Toolbar.LayoutParams.() -> Unit = {}): T {
        layoutParams = Toolbar.LayoutParams(width, height).apply(init)
        return this
    }
}

fun ViewManager.toolbar(theme: Int = 0, init: _Toolbar.() -> Unit): Toolbar = ankoView({ _Toolbar(it) }, theme, init)
