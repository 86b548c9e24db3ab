// Stand-in for Anko's design-library builders (org.jetbrains.anko.design).
package org.jetbrains.anko.design

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

open class _AppBarLayout(ctx: Context) : AppBarLayout(ctx) {
    fun <T : View> T.lparams(width: Int, height: Int, init: AppBarLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = AppBarLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

fun ViewManager.appBarLayout(theme: Int = 0, init: _AppBarLayout.() -> Unit): AppBarLayout =
        ankoView({ _AppBarLayout(it) }, theme, init)
