/*
 * Builds the crop screen as a single CropImageView. It forwards each completed asynchronous crop
 * to onCropImage, which CropFragment assigns in onViewCreated before any crop can finish.
 */
package pics.phocus.fragments

import android.graphics.Bitmap
import android.view.View
import com.theartofdev.edmodo.cropper.CropImageView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView

class CropFragmentUI : AnkoComponent<CropFragment> {
    lateinit var cropImageView: CropImageView
    lateinit var onCropImage: (Bitmap) -> Unit

    override fun createView(ui: AnkoContext<CropFragment>): View = with(ui) {
        cropImageView = ankoView({ CropImageView(it) }, 0) {
            // Only the cropped bitmap is passed on; the view and the third listener argument are
            // ignored.
            setOnGetCroppedImageCompleteListener { _, bitmap, _ ->
                onCropImage(bitmap)
            }
        }
        cropImageView
    }

}
