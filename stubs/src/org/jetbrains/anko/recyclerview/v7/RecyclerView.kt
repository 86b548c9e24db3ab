// Stand-in for Anko's RecyclerView builder (org.jetbrains.anko.recyclerview.v7).
package org.jetbrains.anko.recyclerview.v7

import android.support.v7.widget.RecyclerView
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * Plain RecyclerView: no lparams, unlike Anko's.
 */
fun ViewManager.recyclerView(init: RecyclerView.() -> Unit): RecyclerView = ankoView({ RecyclerView(it) }, 0, init)
