// Stand-in for Anko (org.jetbrains.anko.custom): builds a view in the manager's context, runs its
// init, then adds it to the manager.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.themedContext

inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(themedContext(theme))
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}
