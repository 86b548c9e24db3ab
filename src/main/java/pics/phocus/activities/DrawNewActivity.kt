/*
 * Wires the editor screen: the drawing fragment, the filter strip, the toolbar buttons and two
 * overlay fragments for loading progress and app rating. A filter click or a mask request goes to
 * the drawing fragment with the cropped image path and progress callbacks that show the loading
 * overlay. The toolbar methods below forward to the drawing fragment. goNext waits for the final
 * bitmap from the drawing surface, saves it, and opens the share screen only if the save
 * succeeded.
 */
package pics.phocus.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.setContentView
import pics.phocus.App
import pics.phocus.Filter
import pics.phocus.addFragment
import pics.phocus.fragments.AppRaterFragment
import pics.phocus.fragments.ViewLoadingFragment
import pics.phocus.hideFragment
import pics.phocus.launchActivity
import pics.phocus.saveToFile
import pics.phocus.showFragment
import pics.phocus.ui.BrushDialogAnko
import pics.phocus.ui.BrushSettings

/**
 * The editor: filters from the strip are applied on the drawing surface, the toolbar drives the
 * mask and the brush, and next hands the final picture to the share screen.
 */
class DrawNewActivity : AppCompatActivity() {
    lateinit var ui: DrawNewActivityUI
        private set
    /**
     * Created once with the activity; added and hidden in onCreate, then shown while filters or
     * masks are processed.
     */
    private val viewLoadingFragment = ViewLoadingFragment()
    private val appRaterFragment = AppRaterFragment()
    /**
     * Tracks whether a mask was requested, so toggleMask knows whether to remove it or create it.
     */
    private var maskShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = DrawNewActivityUI()
        ui.setContentView(this)

        ui.drawFragment.setBrushSettings(BrushSettings(this))
        // Lets the drawing fragment ask for a mask through the same path as the mask button.
        ui.drawFragment.onCreateMaskByFilter = { createMask() }
        // The fragment supplies one alpha for all six toolbar buttons; each is also made visible.
        ui.drawFragment.onSetToolbarButtonsAlpha = { alpha ->
            listOf(ui.buttonMask, ui.buttonBinaryMixture, ui.buttonBrush, ui.buttonEraser, ui.buttonUndo, ui.buttonNext).forEach {
                it.alpha = alpha
                it.visibility = View.VISIBLE
            }
        }
        ui.filterPacksFragment.onFilterClick = { processFilter(it) }

        // Throws if the layout has not produced a frame id for the overlays.
        val frameId = ui.fragmentFrameId!!
        // Each overlay is added then hidden straight away, so it exists in the frame but stays out
        // of sight until shown.
        addFragment(viewLoadingFragment, frameId)
        hideFragment(viewLoadingFragment)
        viewLoadingFragment.onHide = { hideFragment(viewLoadingFragment) }
        addFragment(appRaterFragment, frameId)
        hideFragment(appRaterFragment)
        // The rater decides its own visibility: true shows it, false hides it.
        appRaterFragment.onMakeVisible = { if (it) showFragment(appRaterFragment) else hideFragment(appRaterFragment) }
    }

    /**
     * Progress arrives in percent and the overlay takes a fraction, e.g. 40 becomes 0.4.
     */
    private fun showProgress(progress: Int, message: String) = viewLoadingFragment.updateProgress(progress / 100f, message)

    private fun processFilter(filter: Filter) {
        // With no cropped image path the method returns here, so the rater point below is not
        // added either.
        ui.drawFragment.processFilter(filter, App.croppedResizedImagePath ?: return,
                { showFragment(viewLoadingFragment) }, { progress, message, _ -> showProgress(progress, message) })
        appRaterFragment.addPoint(this)
    }

    /**
     * As with filters, no cropped image path means no mask and maskShown stays unchanged.
     */
    private fun createMask() {
        ui.drawFragment.createMask(App.croppedResizedImagePath ?: return,
                { showFragment(viewLoadingFragment) }, { progress, message, _ -> showProgress(progress, message) })
        maskShown = true
    }

    fun toggleMask() {
        // A shown mask is removed; otherwise one is created, which also sets maskShown.
        if (maskShown) {
            ui.drawFragment.removeMask()
            maskShown = false
        } else {
            createMask()
        }
    }

    fun getBinaryMixture() = ui.drawFragment.binaryMixture

    fun setBinaryMixture(value: Float) {
        ui.drawFragment.binaryMixture = value
    }

    var eraserMode: Boolean
        get() = ui.drawFragment.eraserMode
        set(value) {
            ui.drawFragment.eraserMode = value
        }

    fun undo() = ui.drawFragment.undo()

    fun showBrushDialog() {
        // Nothing opens when the fragment has no brush settings.
        BrushDialogAnko(this, ui.drawFragment.getBrushSettings() ?: return).create().show()
    }

    fun goNext() {
        // Runs on the UI thread; the bitmap call suspends without blocking it until the surface
        // has rendered.
        launch(UI) {
            // A null bitmap, as when no source is set, ends the coroutine with nothing saved.
            val bitmap = ui.drawFragment.getFinalImageBitmap() ?: return@launch
            if (bitmap.saveToFile(this@DrawNewActivity, filesDir.path, App.FINAL_BITMAP_NAME)) {
                // Set only after a successful save, so the share screen reads a file that exists.
                App.shareImagePath = "${filesDir.path}/${App.FINAL_BITMAP_NAME}"
                launchActivity<ShareActivity>()
            }
        }
    }
}
