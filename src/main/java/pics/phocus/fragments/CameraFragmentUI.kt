/*
 * Builds the camera screen with Anko: a full-screen CameraView, a translucent top bar with three
 * image buttons, a shutter button at the bottom, and a hidden overlay for reviewing a taken image.
 * Each view is kept in a lateinit field so the owning code can reach it after createView runs;
 * reading one before that throws. The shutter casts the Anko owner to CameraFragment and stores a
 * progress dialog on it, so this component must be created with a CameraFragment as owner. The
 * overlay's next button calls onNextButtonClick, which must be assigned before the button is
 * tapped.
 */
package pics.phocus.fragments

import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.cameraview.CameraView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.below
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent
import pics.phocus.R
import pics.phocus.setClickableAnimation

class CameraFragmentUI : AnkoComponent<Any> {
    lateinit var cameraView: CameraView
    lateinit var flashButton: ImageButton
    lateinit var switchCameraButton: ImageButton
    lateinit var externalCameraButton: ImageButton
    lateinit var takenImagePreview: ImageView
    lateinit var takenImageLayout: RelativeLayout
    /**
     * Callback for the overlay's next button; because it is lateinit, tapping next before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var onNextButtonClick: () -> Unit

    override fun createView(ui: AnkoContext<Any>) = with(ui) {
        relativeLayout {
            backgroundColorResource = R.color.primary

            // Added first so it is drawn beneath every later child, since RelativeLayout draws
            // children in order. The theme argument 0 applies no theme override. It starts with
            // flash off, matching the ic_flash_off icon given to flashButton.
            cameraView = ankoView({ CameraView(it) }, 0) {
                adjustViewBounds = true
                flash = CameraView.FLASH_OFF
                facing = CameraView.FACING_FRONT
            }.lparams(width = matchParent, height = matchParent) {
                alignParentLeft()
                alignParentTop()
            }

            val topBar = relativeLayout {
                // A generated id is needed because the review overlay is placed below(topBar), and
                // RelativeLayout rules refer to sibling views by id.
                id = View.generateViewId()
                padding = dip(8)
                // ARGB with alpha 0x99, which is about 60% opaque black, so the camera preview
                // shows through the bar.
                backgroundColor = Color.parseColor("#99000000")

                flashButton = imageButton {
                    padding = dip(8)
                    setClickableAnimation()
                    imageResource = R.drawable.ic_flash_off
                }.lparams {
                    alignParentRight()
                    centerVertically()
                }

                switchCameraButton = imageButton {
                    padding = dip(8)
                    setClickableAnimation()
                    imageResource = R.drawable.ic_switch_camera
                }.lparams {
                    centerHorizontally()
                    centerVertically()
                }

                externalCameraButton = imageButton {
                    padding = dip(8)
                    setClickableAnimation()
                    imageResource = R.drawable.ic_camera
                }.lparams {
                    alignParentLeft()
                    centerVertically()
                }
            }.lparams(width = matchParent, height = wrapContent) {
                alignParentTop()
            }

            imageButton {
                setClickableAnimation()
                onClick {
                    // Taps are ignored while the camera is closed, so no progress dialog appears
                    // for a picture that cannot be taken.
                    if (cameraView.isCameraOpened.not()) {
                        return@onClick
                    }

                    (owner as CameraFragment).progressDialog = ctx.indeterminateProgressDialog(message = "Taking picture...")
                    // The dialog is shown and stored on the CameraFragment owner before the
                    // capture starts; the cast above throws ClassCastException for any other
                    // owner.
                    cameraView.takePicture()
                }
                imageResource = R.drawable.button_camera_shot
            }.lparams {
                centerHorizontally()
                alignParentBottom()
                bottomMargin = context.dip(16)
            }

            // Starts GONE. Both overlay buttons set it back to GONE, and nothing in this class
            // makes it visible.
            takenImageLayout = relativeLayout {
                visibility = View.GONE

                takenImagePreview = imageView {
                }.lparams(width = matchParent, height = matchParent)

                relativeLayout {
                    backgroundColor = Color.parseColor("#99000000")
                    padding = dip(8)

                    imageButton {
                        padding = dip(8)
                        setClickableAnimation()
                        onClick {
                            // Hides the overlay before invoking the callback, so it is already
                            // closed when onNextButtonClick runs.
                            takenImageLayout.visibility = View.GONE
                            onNextButtonClick()
                        }
                        imageResource = R.drawable.ic_next
                    }.lparams {
                        alignParentRight()
                        centerVertically()
                        rightMargin = context.dip(48)
                        bottomMargin = context.dip(16)
                    }

                    imageButton {
                        padding = dip(8)
                        setClickableAnimation()
                        onClick {
                            // Retry only hides the overlay and returns to the live preview,
                            // without calling onNextButtonClick.
                            takenImageLayout.visibility = View.GONE
                        }
                        imageResource = R.drawable.ic_retry
                    }.lparams {
                        alignParentLeft()
                        centerVertically()
                        leftMargin = context.dip(48)
                        bottomMargin = context.dip(16)
                    }

                }.lparams(width = matchParent, height = wrapContent) {
                    alignParentBottom()
                }
            }.lparams(width = matchParent, height = matchParent) {
                // Keeping the overlay below the top bar leaves the bar's buttons uncovered, and
                // the 16dp margin leaves the camera preview visible around the overlay's edges.
                below(topBar)
                alignParentRight()
                margin = dip(16)
            }
        }
    }
}
