// Stand-in for Anko's support-fragment helper (org.jetbrains.anko.support.v4).
package org.jetbrains.anko.support.v4

import android.support.v4.app.Fragment
import org.jetbrains.anko.AnkoContext

fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> =
        AnkoContext.create(activity, this).apply(init)
