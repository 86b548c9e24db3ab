/*
 * Shows a full-screen ViewLoading indicator with a centered translucent caption, driven from
 * outside through updateProgress. Callers push a progress value and text, which are forwarded to
 * targetProgress and the caption. Once progress passes 1, both are reset and the onHide callback
 * runs. Both view fields are assigned in onCreateView, so updates must arrive after the view
 * exists.
 */
package pics.phocus.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textView
import pics.phocus.R
import pics.phocus.layouts.genId
import pics.phocus.ui.ViewLoading

class ViewLoadingFragment : Fragment() {
    private lateinit var viewLoading : ViewLoading
    private lateinit var loadingText : TextView
    /**
     * Defaults to a no-op, so reaching completion does nothing extra until an owner assigns a
     * callback.
     */
    var onHide : ()->Unit = {}

    fun updateProgress(progress : Float, text : String){
        // Updates arriving while the fragment is detached or hidden are dropped without touching
        // any view.
        if(isAdded && !isHidden){
            viewLoading.targetProgress = progress
            loadingText.text = text

            // Values above 1 signal completion: 1.01 first sets targetProgress to 1.01, then it is
            // reset to 0 and the text cleared before onHide runs; exactly 1 does not trigger this.
            if(progress > 1) {
                viewLoading.targetProgress = 0f
                loadingText.text = ""
                onHide()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = UI{
        relativeLayout {
            // A clickable, focusable root consumes touches, so views beneath the loading overlay
            // cannot be tapped.
            isClickable = true
            isFocusable = true

            // Custom view added through Anko's factory so it gets the wrapped context
            viewLoading = ankoView({ ViewLoading(it) }, theme = 0) {}
                    .lparams(matchParent, matchParent)
                    .genId()

            frameLayout {
                backgroundColorResource = R.color.colorDarkGrayTransparent

                textView {
                    gravity = Gravity.CENTER
                    padding = dip(24)
                    setText(R.string.loading_text)
                }.lparams(matchParent, WRAP_CONTENT)
                    .genId()
                    .let { loadingText = it }

            }.lparams(matchParent, WRAP_CONTENT) {
                // Centers the caption bar over the indicator rather than docking it to an edge.
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }

        }
    }.view

}
