/*
 * Drives the editor's brush dialog and the app rater through their views, pressing keys on seek
 * and rating bars. The brush checks compare the draw fragment's live BrushSettings, the dialog's
 * BrushView preview and a freshly read BrushSettings, which shows what was persisted. The rater
 * checks follow the counter and share flag in the rater preferences, from hidden, to shown, to a
 * choice of star count.
 */
package pics.phocus

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import pics.phocus.activities.DrawNewActivity
import pics.phocus.fragments.AppRaterFragment
import pics.phocus.ui.BrushSettings
import pics.phocus.ui.BrushView

class BrushAndRaterTest : AppTest() {
    /**
     * The activity is set up and idled once, so its fragments exist before any test body runs.
     */
    private val activity = Robolectric.buildActivity(DrawNewActivity::class.java).setup().get().also { idle() }

    /**
     * Presses the key `steps` times and then idles. Each press moves the bar by its
     * keyProgressIncrement, to the right by default or to the left with DPAD_LEFT.
     */
    private fun android.widget.AbsSeekBar.drag(steps: Int, keyCode: Int = KeyEvent.KEYCODE_DPAD_RIGHT) {
        repeat(steps) { onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode)) }
        idle()
    }

    @Test
    fun brushDialogEditsTheSettingsLiveAndBothExitsPersistThem() {
        val settings = activity.ui.drawFragment.getBrushSettings()!!
        // The defaults are a size of 50 and a hardness of 100.
        assertEquals(listOf(50, 100), listOf(settings.size, settings.hardness))

        activity.showBrushDialog()
        idle()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val (sizeBar, hardnessBar) = dialog.window!!.decorView.find(SeekBar::class.java)
        val preview = dialog.window!!.decorView.find(BrushView::class.java).single()
        // The size bar shows 45 for a size of 50. With two right presses the size is expected to
        // reach 60, and three left presses on hardness take 100 down to 85.
        assertEquals(45, sizeBar.progress)
        sizeBar.drag(2)
        hardnessBar.drag(3, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(listOf(60, 85), listOf(settings.size, settings.hardness))
        assertEquals(listOf(60, 85), listOf(preview.size, preview.hardness))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // A new BrushSettings reads back the stored values, showing the positive button saved
        // them.
        assertEquals(listOf(60, 85), BrushSettings(activity).let { listOf(it.size, it.hardness) })

        activity.showBrushDialog()
        idle()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.find(SeekBar::class.java).first().drag(1, KeyEvent.KEYCODE_DPAD_LEFT)
        dialog.cancel()
        idle()
        // One left step from 60 followed by a cancel still saves 55, so cancelling also persists.
        assertEquals(55, BrushSettings(activity).size)
    }

    private fun rater() = activity.supportFragmentManager.fragments.filterIsInstance<AppRaterFragment>().single()

    private fun rate(stars: Int) {
        val bar = rater().view!!.find(RatingBar::class.java).single()
        // Setting the increment to the star count lets a single right press from empty set that
        // many stars.
        bar.keyProgressIncrement = stars
        bar.drag(1)
    }

    @Test
    fun raterShowsAfterFivePicturesAndAShareAndFollowsTheStars() {
        val prefs = activity.customPrefs(APP_RATER_PREFS_NAME)
        repeat(PROCESS_COUNT_UNTIL_RATE) { rater().addPoint(activity) }
        idle()
        // Reaching PROCESS_COUNT_UNTIL_RATE points without any share still leaves the rater
        // hidden.
        assertTrue("no share yet", rater().isHidden)

        AppRaterFragment.setShareFlag(activity)
        // Once the share flag is set, one more point shows the rater.
        rater().addPoint(activity)
        idle()
        assertFalse(rater().isHidden)

        rate(4)
        // The rater's only plain Button, not counting ImageButtons, is visible after 4 stars,
        // alongside the confirm text.
        val button = rater().view!!.find(Button::class.java).single { it !is ImageButton }
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(activity.getString(R.string.app_rater_confirm_text), rater().view!!.find(TextView::class.java).first { it !is Button }.text)

        rater().view!!.find(ImageButton::class.java).single().performClick()
        idle()
        assertTrue(rater().isHidden)
        // Closing through the ImageButton resets the counter to 0 and clears the share flag.
        assertEquals(0, prefs.getInt(PROCESS_COUNTER_KEY, -1))
        assertFalse(prefs.getBoolean(SHARE_FLAG_KEY, true))

        // Under 4 stars, with a last rating that never reached the store
        prefs.edit().clear().putInt(PROCESS_COUNTER_KEY, PROCESS_COUNT_UNTIL_RATE).apply()
        AppRaterFragment.setShareFlag(activity)
        rater().addPoint(activity)
        idle()
        rate(2)
        assertEquals(activity.getString(R.string.app_rater_feedback_text), rater().view!!.find(TextView::class.java).first { it !is Button }.text)
        // Below 4 stars, the rater shows the feedback text and stores DONT_SHOW_RATE_KEY as true.
        assertTrue(prefs.getBoolean(DONT_SHOW_RATE_KEY, false))
    }
}
