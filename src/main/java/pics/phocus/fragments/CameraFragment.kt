/*
 * Shows a live camera preview with flash and front/back toggles, saves each picture the camera
 * delivers to a fixed file, and on "next" passes that file's path to the crop screen through
 * App.sourceImagePath. The camera starts from onViewCreated and onResume and stops in onPause and
 * onStop. The picture callback is attached in onStart and removed in onStop. Both the camera start
 * and the move to cropping are gated by EasyPermissions. onRequestPermissionsResult forwards
 * grants so the annotated method runs again.
 */
package pics.phocus.fragments

import android.Manifest
import android.app.ProgressDialog
import android.hardware.Camera
import android.os.Bundle
import android.os.Environment
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.cameraview.CameraView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import org.jetbrains.anko.AnkoContext
import pics.phocus.App
import pics.phocus.CAMERA_FILE_NAME
import pics.phocus.R
import pics.phocus.activities.CropActivity
import pics.phocus.launchActivity
import pics.phocus.loadFromUrl
import pics.phocus.snack
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class CameraFragment : Fragment() {

    /**
     * flashType is the value written to cameraView.flash, and flashIcon is the button image.
     * Declaration order sets the toggle cycle used by switchFlash.
     */
    enum class FlashType(val flashType: Int, @DrawableRes val flashIcon: Int) {
        FLASH_ON(1, R.drawable.ic_flash_on),
        FLASH_OFF(0, R.drawable.ic_flash_off)
    }

    /**
     * Starts at FLASH_OFF, so the first tap selects FLASH_ON.
     */
    private var currentFlash = FlashType.FLASH_OFF
    private lateinit var ui: CameraFragmentUI
    /**
     * Kept in a field so onStop removes the same instance that onStart added.
     */
    var callback: CameraView.Callback? = null
    /**
     * Stays null until a picture has been written successfully.
     */
    private var lastPicturePath: String? = null
    /**
     * No-op by default; the external camera button only does something once the host assigns this.
     */
    var onCameraLaunch: () -> Unit = {}
    /**
     * This class never creates or shows the dialog; it only dismisses it when a picture arrives.
     */
    var progressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // ui is lateinit, so it must be built here before onViewCreated and the lifecycle methods
        // touch its views.
        ui = CameraFragmentUI()
        return ui.createView(AnkoContext.create(activity, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ui.flashButton.setOnClickListener {
            // switchFlash returns the new state, so the icon always matches the flash value just
            // sent to the camera.
            ui.flashButton.setImageResource(switchFlash().flashIcon)
        }
        ui.switchCameraButton.setOnClickListener {
            switchFacing()
        }
        ui.externalCameraButton.setOnClickListener {
            onCameraLaunch()
        }
        ui.onNextButtonClick = {
            goToCropActivity()
        }
        // onResume calls this again, so the start is attempted on first display and on every
        // return.
        startCamera()
    }

    /**
     * RC_CAMERA ties this method to the requestPermissions call below, so EasyPermissions re-runs
     * it once every permission in the set is granted.
     */
    @AfterPermissionGranted(App.RC_CAMERA)
    private fun startCamera() {
        val perms = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        // Returns quietly if the fragment is detached. start() can throw when the camera is held
        // elsewhere, which shows a snackbar instead of crashing.
        if (EasyPermissions.hasPermissions(context ?: return, *perms)) {
            try {
                ui.cameraView.start()
            } catch (e: RuntimeException) {
                ui.cameraView.snack("Oops.. Camera is unavailable")
            }
        } else {
            // On a full grant, EasyPermissions re-invokes startCamera through the forwarding in
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_text),
                    App.RC_CAMERA,
                    *perms)
        }
    }

    private fun switchFacing() {
        // Any facing other than back, in practice front, switches to back.
        ui.cameraView.facing = if (ui.cameraView.facing == Camera.CameraInfo.CAMERA_FACING_BACK) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
    }

    private fun switchFlash(): FlashType {
        // Example: FLASH_OFF has ordinal 1, and (1 + 1) % 2 = 0 gives FLASH_ON; from FLASH_ON, (0
        // + 1) % 2 = 1 gives FLASH_OFF.
        currentFlash = FlashType.values()[(currentFlash.ordinal + 1) % FlashType.values().size]
        ui.cameraView.flash = currentFlash.flashType
        return currentFlash
    }

    /**
     * RC_ALL_EXCEPT_CAMERA must differ from startCamera's RC_CAMERA so a grant re-runs this method
     * and not the camera start.
     */
    @AfterPermissionGranted(App.RC_ALL_EXCEPT_CAMERA)
    private fun goToCropActivity() {
        // Camera permission is not needed here, since this step only reads the saved file and
        // moves on.
        val perms = arrayOf(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(context ?: return, *perms)) {
            // Passed even when null, which happens if no picture has been saved yet.
            App.sourceImagePath = lastPicturePath
            context?.launchActivity<CropActivity>()
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_text),
                    App.RC_ALL_EXCEPT_CAMERA,
                    *perms)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding, the @AfterPermissionGranted methods would not re-run after the
        // user grants.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        startCamera()
    }

    override fun onStart() {
        super.onStart()
        // A new callback is created on each onStart; the matching removal happens in onStop.
        callback = object : CameraView.Callback() {

            override fun onPictureTaken(cameraView: CameraView, data: ByteArray) {
                progressDialog?.dismiss()

                // The file name is fixed, so each new picture overwrites the previous one. With no
                // context the parent is null, and java.io.File then treats the name as a relative
                // path.
                val pictureFile = File(context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES), CAMERA_FILE_NAME)

                var outputStream: OutputStream? = null
                try {
                    outputStream = FileOutputStream(pictureFile)
                    outputStream.write(data)
                    outputStream.close()
                } catch (e: IOException) {
                    // A failed open, write or close drops the stream, so no broken file is
                    // shown or recorded.
                    try {
                        outputStream?.close()
                    } catch (e: IOException) {
                    }
                    outputStream = null
                } finally {
                    // The preview and saved path update only when the picture was written; a
                    // failure leaves lastPicturePath at its old value.
                    outputStream?.apply {
                        try {
                            // A second close after the one in try is harmless for
                            // FileOutputStream.
                            close()
                        } catch (e: IOException) {
                        }

                        lastPicturePath = pictureFile.absolutePath
                        ui.takenImageLayout.visibility = View.VISIBLE

                        ui.takenImagePreview.loadFromUrl("file://$lastPicturePath", useCache = false)
                    }
                }
            }
        }

        // Registers the new callback so onPictureTaken receives each JPEG byte array the camera
        // delivers.
        ui.cameraView.addCallback(callback ?: return)
    }

    override fun onStop() {
        callback?.let { ui.cameraView.removeCallback(it) }
        // Stopping in both onPause and onStop is harmless because stop is repeated on an already
        // stopped view.
        ui.cameraView.stop()
        super.onStop()
    }

    override fun onPause() {
        ui.cameraView.stop()
        super.onPause()
    }
}
