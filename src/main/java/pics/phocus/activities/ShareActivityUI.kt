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
import pics.phocus.fragments.ShareFragment
import pics.phocus.layouts.setupFragment

/**
 * The share screen above a bar with the share and save buttons.
 */
class ShareActivityUI : AnkoComponent<ShareActivity> {
    lateinit var shareFragment: ShareFragment
        private set
    var onShare: () -> Unit = {}

    override fun createView(ui: AnkoContext<ShareActivity>) = with(ui) {
        relativeLayout {
            backgroundColorResource = R.color.colorDarkGray
            val barId = View.generateViewId()

            frameLayout {
                shareFragment = setupFragment(ShareFragment())
            }.lparams(matchParent, matchParent) {
                above(barId)
            }

            relativeLayout {
                id = barId
                button {
                    setText(R.string.button_share)
                    onClick { onShare() }
                }.lparams {
                    alignParentLeft()
                }
                button {
                    setText(R.string.button_save)
                    onClick { shareFragment.save() }
                }.lparams {
                    alignParentRight()
                }
            }.lparams(matchParent, wrapContent) {
                alignParentBottom()
            }
        }
    }
}
