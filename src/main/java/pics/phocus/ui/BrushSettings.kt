package pics.phocus.ui

import android.content.Context
import pics.phocus.customPrefs

/**
 * The brush that paints the mask, loaded from the preferences BrushDialogAnko.saveSettings writes;
 * the dialog edits it live.
 */
class BrushSettings(context: Context) {
    private val preferences = context.customPrefs(BrushDialogAnko.BRUSH_SETTINGS_NAME)

    /**
     * Read once when the object is built, and the defaults apply until the dialog has saved.
     */
    var size = preferences.getInt(BrushDialogAnko.BRUSH_SIZE_KEY, BrushDialogAnko.DEFAULT_BRUSH_SIZE)
    var hardness = preferences.getInt(BrushDialogAnko.BRUSH_HARDNESS_KEY, BrushDialogAnko.DEFAULT_BRUSH_HARDNESS)
}
