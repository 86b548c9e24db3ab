/*
 * Launcher screen that holds one fragment frame, starting with the gallery and swapping to the
 * camera screen and back through the switch button. The camera screen's launch step sends a
 * capture intent to an external camera app that writes into a fixed file through a FileProvider
 * URI. When that app returns success, the file's path becomes App.sourceImagePath and the crop
 * screen opens.
 */
package pics.phocus.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import java.io.File
import org.jetbrains.anko.setContentView
import pics.phocus.App
import pics.phocus.CAMERA_FILE_NAME
import pics.phocus.R
import pics.phocus.externalStorageDir
import pics.phocus.fragments.CameraFragment
import pics.phocus.fragments.GalleryFragment
import pics.phocus.launchAction
import pics.phocus.launchActivity
import pics.phocus.replaceFragment

/**
 * The launcher: the gallery grid, and the in-app camera one tap away.
 */
class MainActivity : AppCompatActivity() {
    lateinit var ui: MainActivityUI
        private set
    /**
     * Fixed target for captured photos; each new capture writes to the same file.
     */
    private val cameraFile = File(externalStorageDir, CAMERA_FILE_NAME)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = MainActivityUI()
        ui.setContentView(this)
        // The gallery shows first, matching the switch button's initial state in MainActivityUI.
        replaceFragment(GalleryFragment(), ui.fragmentFrameId)
        // Each switch builds a new fragment instead of reusing an earlier one.
        ui.onSwitchScreen = { showCamera ->
            replaceFragment(if (showCamera) cameraFragment() else GalleryFragment(), ui.fragmentFrameId)
        }
    }

    private fun cameraFragment() = CameraFragment().apply {
        // Creates the parent directories, because the camera app cannot write into a directory
        // that does not exist.
        onCameraLaunch = {
            cameraFile.parentFile.mkdirs()
            val uri = FileProvider.getUriForFile(this@MainActivity, getString(R.string.fileprovider), cameraFile)
            launchAction(MediaStore.ACTION_IMAGE_CAPTURE, requestCode = App.RC_LAUNCH_EXTERNAL_CAMERA) {
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
                // Lets the receiving camera app write through the content URI.
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this request code continues; a cancelled capture leaves
        // everything as it was.
        if (requestCode == App.RC_LAUNCH_EXTERNAL_CAMERA && resultCode == Activity.RESULT_OK) {
            App.sourceImagePath = cameraFile.path
            launchActivity<CropActivity>()
        }
    }
}
