/*
 * Kotlin extension helpers for building screens with Anko. They cover giving views generated ids,
 * adding CropImageView, ViewLoading and CameraView through the Anko DSL, and hosting a fragment
 * inside a FrameLayout. They also build a two-button bar pinned to the bottom of a RelativeLayout.
 * genId is shared: buttonBar chains it last, so the bar returned to callers already carries an id
 * that siblings can be positioned against.
 */
package pics.phocus.layouts

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import com.google.android.cameraview.CameraView
import com.theartofdev.edmodo.cropper.CropImageView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent
import pics.phocus.replaceFragment
import pics.phocus.ui.ViewLoading

/**
 * Returns the receiver with its own type. Overwrites any existing id.
 */
fun <T: View> T.genId(): T {
    // The generated id is unique at runtime and does not collide with the R.id values declared in
    // resources.
    this.id = View.generateViewId()
    return this
}

/**
 * The overloads without init pass an empty lambda, so a view can be added without configuring it.
 * ankoView builds the view from the context, applies the theme and init, and then adds the view to
 * the receiving ViewManager.
 */
inline fun ViewManager.cropImageView(theme: Int = 0) = cropImageView(theme) {}

inline fun ViewManager.cropImageView(theme: Int = 0, init: CropImageView.() -> Unit) = ankoView({ CropImageView(it) }, theme, init)

inline fun ViewManager.viewLoading(theme: Int = 0) = viewLoading(theme) {}

inline fun ViewManager.viewLoading(theme: Int = 0, init: ViewLoading.() -> Unit) = ankoView({ ViewLoading(it) }, theme, init)

inline fun ViewManager.cameraView(theme: Int = 0) = cameraView(theme) {}

inline fun ViewManager.cameraView(theme: Int = 0, init: CameraView.() -> Unit) = ankoView({ CameraView(it) }, theme, init)

fun <T> FrameLayout.setupFragment(fragment: T, myId: Int? = null): T {
    // The id must be set before replaceFragment, because it names the container the fragment is
    // placed into. With a null myId, a fresh id replaces any id the frame already had.
    id = myId?: View.generateViewId()
    // A value that is not a Fragment is returned unchanged, and only the frame's id is altered.
    // The generic T gives the caller back its own type.
    if (fragment is Fragment) {
        context.replaceFragment(fragment, id)
    }
    return fragment
}

/**
 * A bar pinned to the parent's bottom with a button at each end; returns the bar, whose id the
 * content above it is placed by.
 */
fun _RelativeLayout.buttonBar(leftText: Int, onLeft: () -> Unit, rightText: Int, onRight: () -> Unit) = relativeLayout {
    button {
        setText(leftText)
        onClick { onLeft() }
    }.lparams {
        alignParentLeft()
    }
    button {
        setText(rightText)
        onClick { onRight() }
    }.lparams {
        alignParentRight()
    }
}.lparams(matchParent, wrapContent) {
    alignParentBottom()
}.genId()
