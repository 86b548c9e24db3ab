package pics.phocus.layouts

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import com.google.android.cameraview.CameraView
import com.theartofdev.edmodo.cropper.CropImageView
import org.jetbrains.anko.custom.ankoView
import pics.phocus.replaceFragment
import pics.phocus.ui.ViewLoading

/**
 * Returns the receiver with its own type. Overwrites any existing id.
 */
fun <T: View> T.genId(): T {
    this.id = View.generateViewId()
    return this
}

inline fun ViewManager.cropImageView(theme: Int = 0) = cropImageView(theme) {}

inline fun ViewManager.cropImageView(theme: Int = 0, init: CropImageView.() -> Unit) = ankoView({ CropImageView(it) }, theme, init)

inline fun ViewManager.viewLoading(theme: Int = 0) = viewLoading(theme) {}

inline fun ViewManager.viewLoading(theme: Int = 0, init: ViewLoading.() -> Unit) = ankoView({ ViewLoading(it) }, theme, init)

inline fun ViewManager.cameraView(theme: Int = 0) = cameraView(theme) {}

inline fun ViewManager.cameraView(theme: Int = 0, init: CameraView.() -> Unit) = ankoView({ CameraView(it) }, theme, init)

fun <T> FrameLayout.setupFragment(fragment: T, myId: Int? = null): T {
    // Replacing a fragment needs a container id; a generated one avoids clashing with ids already
    // in the hierarchy. Non-fragment values are passed through unchanged.
    id = myId?: View.generateViewId()
    if (fragment is Fragment) {
        context.replaceFragment(fragment, id)
    }
    return fragment
}
