package pics.phocus.activities

import android.view.View
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.button
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent
import pics.phocus.R
import pics.phocus.fragments.CropFragment
import pics.phocus.layouts.setupFragment

/**
 * The crop screen above a bar with the rotate and next buttons.
 */
class CropActivityUI : AnkoComponent<CropActivity> {
    lateinit var cropFragment: CropFragment
        private set

    override fun createView(ui: AnkoContext<CropActivity>) = with(ui) {
        relativeLayout {
            backgroundColorResource = R.color.colorDarkGray
            val barId = View.generateViewId()

            frameLayout {
                cropFragment = setupFragment(CropFragment())
            }.lparams(matchParent, matchParent) {
                above(barId)
            }

            relativeLayout {
                id = barId
                button {
                    setText(R.string.button_rotate)
                    onClick { cropFragment.rotateImage() }
                }.lparams {
                    alignParentLeft()
                }
                button {
                    setText(R.string.button_next)
                    onClick { cropFragment.cropImage() }
                }.lparams {
                    alignParentRight()
                }
            }.lparams(matchParent, wrapContent) {
                alignParentBottom()
            }
        }
    }
}
