// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which no
// registry serves: loads an image uri, rotates it, and hands the crop (the whole image) to its
// listener.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

class CropImageView(context: Context) : ImageView(context) {
    private var bitmap: Bitmap? = null
    private var onCropComplete: ((view: CropImageView, bitmap: Bitmap, error: Exception?) -> Unit)? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setOnGetCroppedImageCompleteListener(listener: (view: CropImageView, bitmap: Bitmap, error: Exception?) -> Unit) {
        onCropComplete = listener
    }

    /**
     * Decodes the image at once on the calling thread, where the library loads it in a background
     * task.
     */
    fun setImageUriAsync(uri: Uri?) {
        uri ?: return
        bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        setImageBitmap(bitmap)
    }

    fun rotateImage(degrees: Int) {
        val source = bitmap ?: return
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        setImageBitmap(bitmap)
    }

    fun getCroppedImageAsync() {
        val source = bitmap ?: return
        val cropped = source.copy(Bitmap.Config.ARGB_8888, false)
        Handler(Looper.getMainLooper()).post { onCropComplete?.invoke(this, cropped, null) }
    }
}
