/*
 * Builds the share screen: the share fragment's frame fills the space above a two-button bar.
 * Share goes through onShare so the activity can add to it, while save calls the fragment
 * directly.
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
import pics.phocus.fragments.ShareFragment
import pics.phocus.layouts.buttonBar
import pics.phocus.layouts.setupFragment

/**
 * The share screen above a bar with the share and save buttons.
 */
class ShareActivityUI : AnkoComponent<ShareActivity> {
    /**
     * Set during createView, before any bar button can be clicked.
     */
    lateinit var shareFragment: ShareFragment
        private set
    /**
     * Does nothing until ShareActivity assigns it.
     */
    var onShare: () -> Unit = {}

    override fun createView(ui: AnkoContext<ShareActivity>) = with(ui) {
        relativeLayout {
            backgroundColorResource = R.color.colorDarkGray

            // Built before the frame so its id exists for the frame's above rule.
            val bar = buttonBar(R.string.button_share, { onShare() }, R.string.button_save, { shareFragment.save() })

            frameLayout {
                shareFragment = setupFragment(ShareFragment())
            }.lparams(matchParent, matchParent) {
                above(bar.id)
            }
        }
    }
}
