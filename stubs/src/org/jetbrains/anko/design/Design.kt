// Stand-in for Anko's design-library builders (org.jetbrains.anko.design).
package org.jetbrains.anko.design

import android.support.design.widget.AppBarLayout
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * Plain AppBarLayout: no lparams, unlike Anko's.
 */
fun ViewManager.appBarLayout(theme: Int = 0, init: AppBarLayout.() -> Unit): AppBarLayout =
        ankoView({ AppBarLayout(it) }, theme, init)
