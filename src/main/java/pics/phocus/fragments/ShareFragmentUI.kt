/*
 * Builds a share preview with Anko: a dark relative layout whose image view fills the parent and
 * shows the image at App.shareImagePath. A translucent bar pinned to the bottom holds a centered
 * hashtag prompt. The image view is stored in imageView so callers can reach it once createView
 * has run.
 */
package pics.phocus.fragments

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import pics.phocus.App
import pics.phocus.R
import pics.phocus.snack
import pics.phocus.loadFromUrl
import pics.phocus.layouts.genId

class ShareFragmentUI : AnkoComponent<Any>{
    /**
     * Assigned only inside createView, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imageView : ImageView

    override fun createView(ui: AnkoContext<Any>)= with(ui){
        relativeLayout {
            backgroundColorResource = R.color.colorDarkGray

            imageView{
                scaleType = ImageView.ScaleType.FIT_CENTER

                // A null path skips loading and falls to the run branch, which calls snack with a
                // message instead.
                App.shareImagePath?.let {
                    loadFromUrl(it, centerCrop = false)
                }?: run{
                    snack("Problem here. Share Image Path is null")
                }
            }.lparams(matchParent, matchParent)
                    .genId()
                    .let { imageView = it }

            frameLayout {
                backgroundColorResource = R.color.colorDarkGrayTransparent
                textView {
                    gravity = Gravity.CENTER
                    padding = dip(24)
                    setText(R.string.hashtag_ask)
                }.lparams(matchParent, WRAP_CONTENT)
            }.lparams(matchParent, WRAP_CONTENT) {
                // Later RelativeLayout children draw on top, so this bar overlays the lower edge
                // of the full-size image rather than pushing it up.
                alignParentBottom()
            }
        }
    }
}
