/*
 * Builds the crop screen as a relative layout: a button bar, with the crop fragment's frame
 * filling the space above it. The bar's buttons call the fragment's rotate and crop methods.
 */
package pics.phocus.activities

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import pics.phocus.R
import pics.phocus.fragments.CropFragment
import pics.phocus.layouts.buttonBar
import pics.phocus.layouts.setupFragment

/**
 * The crop screen above a bar with the rotate and next buttons.
 */
class CropActivityUI : AnkoComponent<CropActivity> {
    /**
     * Set while createView runs; the bar's click lambdas read it only when clicked, which is after
     * it has been assigned.
     */
    lateinit var cropFragment: CropFragment
        private set

    override fun createView(ui: AnkoContext<CropActivity>) = with(ui) {
        relativeLayout {
            backgroundColorResource = R.color.colorDarkGray

            // Built before the frame so that its id exists for the frame's above rule.
            val bar = buttonBar(R.string.button_rotate, { cropFragment.rotateImage() },
                    R.string.button_next, { cropFragment.cropImage() })

            frameLayout {
                cropFragment = setupFragment(CropFragment())
            }.lparams(matchParent, matchParent) {
                // Keeps the fragment's frame from extending under the button bar.
                above(bar.id)
            }
        }
    }
}
