/*
 * Shows an alert dialog for adjusting brush size and hardness, with a live preview of the brush.
 * `create()` builds the alert and must run before `show()`, which reads the alert it stored. Two
 * seek bars write the user's changes straight into the shared `BrushSettings` object and redraw
 * the `BrushView` preview. The values are then saved to a named `SharedPreferences` file when the
 * dialog is confirmed with OK or cancelled.
 */
package pics.phocus.ui

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onSeekBarChangeListener
import org.jetbrains.anko.seekBar
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import pics.phocus.R
import pics.phocus.customPrefs
import pics.phocus.layouts.genId
import pics.phocus.set

/**
 * `brushSettings` is changed in place as the sliders move, so the caller's object holds the new
 * values even before they are saved.
 */
class BrushDialogAnko(private val context: Context, private val brushSettings: BrushSettings) {
    private lateinit var dialog: DialogInterface
    /**
     * Assigned in `create()`; calling `show()` first would throw, because this `lateinit` field is
     * still unset.
     */
    private lateinit var alert: AlertBuilder<out DialogInterface>
    /**
     * Kept as a field so both seek-bar listeners can redraw the same preview.
     */
    private lateinit var brushView: BrushView

    fun create(): BrushDialogAnko {
        alert = context.alert(R.string.adjust_the_brush) {
            // Cancelling the dialog also saves, so slider changes are kept whether the user
            // presses OK or cancels.
            onCancelled { saveSettings() }
            positiveButton(R.string.ok) {
                it.dismiss()
                saveSettings()
            }
            customView {
                relativeLayout {
                    padding = dip(5)
                    isClickable = false

                    brushView = ankoView({ BrushView(it) }, theme = 0) {
                        // Fully transparent, so only the preview's own drawing shows against the
                        // dialog.
                        backgroundColor = 0x00000000
                        updateSettings(brushSettings.size, brushSettings.hardness)
                    }.lparams(dip(150), dip(150)) {
                        centerHorizontally()
                        alignParentTop()
                    }.genId()

                    val sizeLabel = textView(R.string.size_big) {
                        textSize = 18f
                        textColorResource = android.R.color.white
                    }.lparams {
                        below(brushView)
                        alignParentLeft()
                        leftMargin = dip(5)
                        topMargin = dip(15)
                    }.genId()

                    // Seek bar progress is offset by the minimum value of the setting
                    val sizeBar = seekBar {
                        // The bar runs from 0 to 95 and maps back by adding the minimum. For
                        // example, a size of 50 shows as progress 45, progress 0 gives size 5, and
                        // progress 95 gives size 100.
                        max = MAX_BRUSH_SIZE - MIN_BRUSH_SIZE
                        progress = brushSettings.size - MIN_BRUSH_SIZE

                        onSeekBarChangeListener {
                            onProgressChanged { _, progress, fromUser ->
                                if (fromUser) {
                                    brushSettings.size = progress + MIN_BRUSH_SIZE
                                    brushView.updateSettings(brushSettings.size, brushSettings.hardness)
                                }
                            }
                        }
                    }.lparams(matchParent) {
                        below(sizeLabel)
                        leftMargin = dip(15)
                        rightMargin = dip(15)
                        topMargin = dip(3)
                    }.genId()

                    val hardnessLabel = textView(R.string.hardness_big) {
                        textSize = 18f
                        textColorResource = android.R.color.white
                    }.lparams {
                        below(sizeBar)
                        alignParentLeft()
                        leftMargin = dip(5)
                        topMargin = dip(10)
                    }.genId()

                    seekBar {
                        // The hardness minimum is 0, so progress equals hardness, but the same
                        // offset pattern as for size keeps both bars consistent if the bounds
                        // change.
                        max = MAX_BRUSH_HARDNESS - MIN_BRUSH_HARDNESS
                        progress = brushSettings.hardness - MIN_BRUSH_HARDNESS

                        onSeekBarChangeListener {
                            onProgressChanged { _, progress, fromUser ->
                                if (fromUser) {
                                    brushSettings.hardness = progress + MIN_BRUSH_HARDNESS
                                    brushView.updateSettings(brushSettings.size, brushSettings.hardness)
                                }
                            }
                        }
                    }.lparams(matchParent) {
                        below(hardnessLabel)
                        leftMargin = dip(15)
                        rightMargin = dip(15)
                        topMargin = dip(3)
                    }
                }
            }
        }

        // Returning this lets callers chain `create().show()`.
        return this
    }

    fun show(): DialogInterface {
        dialog = alert.show()
        return dialog
    }

    /**
     * Both values are written under separate keys in the `brush_settings` preferences file.
     */
    private fun saveSettings() {
        val preferences: SharedPreferences = context.customPrefs(BRUSH_SETTINGS_NAME)
        preferences.set(BRUSH_SIZE_KEY, brushSettings.size)
        preferences.set(BRUSH_HARDNESS_KEY, brushSettings.hardness)
    }

    companion object {
        const val BRUSH_SETTINGS_NAME = "brush_settings"
        const val BRUSH_SIZE_KEY = "size"
        const val BRUSH_HARDNESS_KEY = "hardness"

        /**
         * The defaults lie inside the min/max ranges below, so they map to valid seek-bar
         * positions.
         */
        const val DEFAULT_BRUSH_SIZE = 50
        const val DEFAULT_BRUSH_HARDNESS = 100
        /**
         * These bounds set the seek-bar ranges and the offsets used to convert progress to setting
         * values.
         */
        const val MIN_BRUSH_SIZE = 5
        const val MAX_BRUSH_SIZE = 100
        const val MIN_BRUSH_HARDNESS = 0
        const val MAX_BRUSH_HARDNESS = 100
    }
}
