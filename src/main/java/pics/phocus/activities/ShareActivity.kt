/*
 * Shows the share screen and wraps the share button so that sharing also sets the flag the app
 * rater reads. Saving goes straight to the fragment from the layout.
 */
package pics.phocus.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import org.jetbrains.anko.setContentView
import pics.phocus.fragments.AppRaterFragment

/**
 * Shows the final picture of App.shareImagePath with its share and save buttons.
 */
class ShareActivity : AppCompatActivity() {
    lateinit var ui: ShareActivityUI
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = ShareActivityUI()
        ui.setContentView(this)
        // The flag is set right after share is called, so it does not depend on whether sharing
        // completed.
        ui.onShare = {
            ui.shareFragment.share()
            AppRaterFragment.setShareFlag(this)
        }
    }
}
