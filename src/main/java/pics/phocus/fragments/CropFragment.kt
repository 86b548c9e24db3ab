/*
 * Lets the user rotate and crop an image, then saves the cropped bitmap into the app's files
 * directory and opens the drawing screen. A crop completes asynchronously in CropFragmentUI, which
 * calls onCropImage, which leads to goNext. The host must assign processIncomingIntent before the
 * view is created, or the lateinit read in onViewCreated throws.
 */
package pics.phocus.fragments

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.jetbrains.anko.AnkoContext
import pics.phocus.App
import pics.phocus.activities.DrawNewActivity
import pics.phocus.launchActivity
import pics.phocus.safeRecycle
import pics.phocus.saveToFile

class CropFragment : Fragment() {

    private lateinit var ui: CropFragmentUI
    /**
     * Called once per view creation, presumably to load the incoming image through setImage.
     */
    lateinit var processIncomingIntent: () -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ui = CropFragmentUI()
        return ui.createView(AnkoContext.create(activity, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ui.onCropImage = {
            goNext(it)
        }
        processIncomingIntent()
    }

    fun goNext(bitmap: Bitmap) {
        activity?.let { activity ->
            // Cleaning previous data
            activity.filesDir.listFiles().forEach { it.delete() }
            // If the save fails, it returns without recycling the bitmap or leaving the screen.
            if (!bitmap.saveToFile(activity, activity.filesDir.path, App.CROPPED_RESIZED_BITMAP_NAME, maxSize = App.MAX_BITMAP_SIZE)) {
                return
            }
            bitmap.safeRecycle()

            // Built from the same directory and name given to saveToFile, so the drawing screen
            // reads the file just written.
            App.croppedResizedImagePath = "${activity.filesDir.path}/${App.CROPPED_RESIZED_BITMAP_NAME}"
            activity.launchActivity<DrawNewActivity>()
        }
    }

    fun rotateImage() {
        // Each call adds another 90 degrees; four calls return to the start.
        ui.cropImageView.rotateImage(90)
    }

    fun cropImage() {
        // Returns immediately; the bitmap arrives later through the listener set in
        // CropFragmentUI.
        ui.cropImageView.getCroppedImageAsync()
    }

    fun setImage(uri: Uri?) {
        ui.cropImageView.setImageUriAsync(uri)
    }
}
