// Stand-in for Google's CameraView (com.google.android.cameraview): a device is not rebuilt. A plain
// view that opens on start and, on takePicture, hands its callbacks a JPEG frame it makes (a solid
// colour that tells the facing apart).
package com.google.android.cameraview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import java.io.ByteArrayOutputStream

class CameraView(context: Context) : FrameLayout(context) {
    abstract class Callback {
        open fun onPictureTaken(cameraView: CameraView, data: ByteArray) {}
    }

    private val callbacks = arrayListOf<Callback>()
    var adjustViewBounds = false
    var flash = FLASH_OFF
    var facing = FACING_BACK
    var isCameraOpened = false
        private set

    fun start() {
        isCameraOpened = true
    }

    fun stop() {
        isCameraOpened = false
    }

    fun addCallback(callback: Callback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    /**
     * Works before start() too, unlike CameraView, which throws while the camera is not open.
     */
    fun takePicture() {
        val frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        frame.eraseColor(if (facing == FACING_FRONT) Color.rgb(200, 120, 60) else Color.rgb(60, 120, 200))
        val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        frame.recycle()
        Handler(Looper.getMainLooper()).post { callbacks.toList().forEach { it.onPictureTaken(this, jpeg) } }
    }

    companion object {
        const val FACING_BACK = 0
        const val FACING_FRONT = 1
        const val FLASH_OFF = 0
        const val FLASH_ON = 1
    }
}
