/*
 * Builds the launcher layout: a fragment frame filling the screen above a full-width switch
 * button. The button keeps its own gallery or camera state, flips it on each click, relabels
 * itself and reports the new state through onSwitchScreen, which the activity uses to swap
 * fragments.
 */
package pics.phocus.activities

import android.view.View
import android.widget.Button
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.button
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent
import pics.phocus.R

/**
 * One frame for the gallery or the camera screen, and a button below that switches between them.
 */
class MainActivityUI : AnkoComponent<MainActivity> {
    /**
     * Generated once per instance, so the activity and this layout agree on the frame's id.
     */
    val fragmentFrameId = View.generateViewId()
    lateinit var buttonSwitch: Button
        private set
    /**
     * Does nothing until the activity assigns it.
     */
    var onSwitchScreen: (showCamera: Boolean) -> Unit = {}

    override fun createView(ui: AnkoContext<MainActivity>) = with(ui) {
        relativeLayout {
            backgroundColorResource = R.color.colorDarkGray
            // Generated before the frame is built so the frame can be laid out above the button.
            val barId = View.generateViewId()

            frameLayout {
                id = fragmentFrameId
            }.lparams(matchParent, matchParent) {
                above(barId)
            }

            buttonSwitch = button {
                id = barId
                setText(R.string.button_camera)
                // Local to the button and captured by its click handler; starts false, as the
                // gallery is shown first.
                var cameraShown = false
                onClick {
                    // The state flips before relabelling, so the label always names the other
                    // screen, e.g. after the first click it reads gallery.
                    cameraShown = !cameraShown
                    setText(if (cameraShown) R.string.button_gallery else R.string.button_camera)
                    onSwitchScreen(cameraShown)
                }
            }.lparams(matchParent, wrapContent) {
                alignParentBottom()
            }
        }
    }
}
