/*
 * Lays out the crop screen and gives its fragment the step that chooses which image to show. An
 * image shared by another app takes precedence; otherwise the path left in App.sourceImagePath by
 * the camera or gallery is used.
 */
package pics.phocus.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import java.io.File
import org.jetbrains.anko.setContentView
import pics.phocus.App

/**
 * Crops the picture of App.sourceImagePath, or the image another app sent, and goes on to the
 * editor.
 */
class CropActivity : AppCompatActivity() {
    lateinit var ui: CropActivityUI
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = CropActivityUI()
        ui.setContentView(this)
        // Handed to the fragment as a callback rather than run here, so the image is set at the
        // point the fragment runs it.
        ui.cropFragment.processIncomingIntent = {
            if (intent.action == Intent.ACTION_SEND && intent.type?.startsWith("image/") == true) {
                ui.cropFragment.setImage(intent.getParcelableExtra(Intent.EXTRA_STREAM))
            } else {
                // When no path is stored, no image is set.
                App.sourceImagePath?.let { ui.cropFragment.setImage(Uri.fromFile(File(it))) }
            }
        }
    }
}
