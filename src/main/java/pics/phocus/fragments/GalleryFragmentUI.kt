/*
 * Builds the gallery screen in code with Anko: a frame that holds a recycler view, visible at
 * first, and a centred button, hidden at first. createView stores both views in public lateinit
 * fields so the fragment can switch their visibility. A click on the button runs whatever
 * onRequestGet holds at the time of the click.
 */
package pics.phocus.fragments

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.Button
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick
import pics.phocus.layouts.genId
import pics.phocus.ui.CustomRecyclerView

class GalleryFragmentUI : AnkoComponent<GalleryFragment> {
  /**
   * Does nothing until the fragment assigns it.
   */
  var onRequestGet : (() -> Unit) = {}
  lateinit var buttonRequests : Button
  lateinit var recyclerView : RecyclerView
  
  override fun createView(ui : AnkoContext<GalleryFragment>) : View = with(ui) {
    frameLayout {
      ankoView({ CustomRecyclerView(it) }, theme = 0) {
        visibility = View.VISIBLE
        recyclerView = genId()
      }
      
      button {
        visibility = View.GONE
        text = "Open gallery"
        onClick {
          onRequestGet()
        }
        
        buttonRequests = this
      }.lparams(matchParent, wrapContent) {
        gravity = Gravity.CENTER
      }
    }
  }
}
