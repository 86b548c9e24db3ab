/*
 * Walks the app's screens in order: gallery and camera in MainActivity, then the crop screen, the
 * editor and the share screen, plus the rater in the editor. The screens hand pictures along
 * through App's static paths: sourceImagePath, croppedResizedImagePath and shareImagePath. So each
 * test sets the path its screen reads, and checks the path and the next started activity that it
 * writes. FakeMediaStore answers gallery queries from its images list, and permission answers are
 * delivered by hand.
 */
package pics.phocus

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.cameraview.CameraView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pics.phocus.activities.CropActivity
import pics.phocus.activities.DrawNewActivity
import pics.phocus.activities.MainActivity
import pics.phocus.activities.ShareActivity
import pics.phocus.fragments.AppRaterFragment
import pics.phocus.fragments.ViewLoadingFragment

/** The device's media store: answers image paths in the order the query asks for. */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    /**
     * Rows are sorted by date ascending and reversed only when sortOrder is exactly "date_added
     * DESC". Each row fills three columns, so MatrixCursor.addRow throws for any projection that
     * does not have exactly three columns.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val rows = images.sortedBy { it.second }.let { if (sortOrder == "date_added DESC") it.reversed() else it }
        return MatrixCursor(projection).apply { rows.forEach { addRow(arrayOf(it.first, "Camera", "1")) } }
    }

    /**
     * Every write-side call does nothing and reports no type, no new uri and no rows changed.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    /**
     * The list belongs to the class, so every provider instance, and the test that fills it,
     * shares the same entries.
     */
    companion object {
        /** Path and date added of each image. */
        val images = arrayListOf<Pair<String?, Long>>()
    }
}

class ScreensTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Grants camera, network and storage permissions on the application, so later permission
     * checks succeed.
     */
    private fun grant() = shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Finds the one Button whose text equals the string resource. single throws if there is none
     * or more than one.
     */
    private fun View.button(text: Int) = find(Button::class.java).single { it.text == context.getString(text) }

    /** Answers the activity's last permission request as the platform does, granting first when it grants. */
    private fun Activity.answerPermissionRequest(result: Int) {
        val request = shadowOf(this).lastRequestedPermission
        if (result == PackageManager.PERMISSION_GRANTED) grant()
        // Every requested permission gets the same result.
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        idle()
    }

    @Test
    fun galleryAsksForAccessAndOnAGrantListsNewestFirstAndATapOpensTheCropScreen() {
        // Registering under the "media" authority sends the app's media store queries to
        // FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        // Four entries, but the newest one has a null path. The gallery is expected to list three,
        // newest first: /new.jpg, /mid.jpg, /old.jpg.
        FakeMediaStore.images.addAll(listOf("/old.jpg" to 1L, "/new.jpg" to 3L, null to 4L, "/mid.jpg" to 2L))
        val refused = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val asked = shadowOf(refused).lastRequestedPermission
        refused.answerPermissionRequest(PackageManager.PERMISSION_DENIED)
        // After a denial the activity does not ask again, so the last request is still the same
        // object.
        assertSame(asked, shadowOf(refused).lastRequestedPermission)
        assertEquals(View.VISIBLE, refused.window.decorView.find(Button::class.java).single { it.text == "Open gallery" }.visibility)

        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        launcher.answerPermissionRequest(PackageManager.PERMISSION_GRANTED)
        assertEquals(View.GONE, launcher.window.decorView.find(Button::class.java).single { it.text == "Open gallery" }.visibility)
        // Laying the grid out at 900x900 creates its view holders, so position 0 can be tapped.
        val grid = launcher.window.decorView.find(RecyclerView::class.java).single().layOut(900, 900)
        assertEquals(3, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("/new.jpg", App.sourceImagePath)
        assertEquals(CropActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }

    @Test
    fun cameraShutterShowsThePreviewAndNextCropsTheTakenFile() {
        // Permissions are granted before setup, so MainActivity does not need a permission answer.
        grant()
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        launcher.ui.buttonSwitch.performClick()
        idle()
        val buttons = launcher.window.decorView.find(ImageButton::class.java)
        // After the switch, the decor view's ImageButtons are taken by position: flash, switch,
        // external, then shutter and next.
        val (flash, switch, external) = buttons
        val (shutter, next) = buttons[3] to buttons[4]
        val camera = launcher.window.decorView.find(CameraView::class.java).single()
        flash.performClick()
        switch.performClick()
        // One click each turns the flash on and sets the camera facing back.
        assertEquals(listOf(CameraView.FLASH_ON, CameraView.FACING_BACK), listOf(camera.flash, camera.facing))

        // The device's camera app writes the picture, and its result goes on to crop
        external.performClick()
        idle()
        val capture = shadowOf(launcher).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The capture intent carries a content uri as its output, not a file uri.
        assertEquals("content", capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.scheme)
        shadowOf(launcher).receiveResult(capture, Activity.RESULT_CANCELED, null)
        // A cancelled capture starts nothing.
        assertEquals(null, shadowOf(launcher).nextStartedActivity)
        shadowOf(launcher).receiveResult(capture, Activity.RESULT_OK, null)
        // A successful capture sets the source to CAMERA_FILE_NAME in externalStorageDir and opens
        // the crop screen.
        assertEquals(File(externalStorageDir, CAMERA_FILE_NAME).path, App.sourceImagePath)
        assertEquals(CropActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)

        shutter.performClick()
        idle()
        // The shutter shows the container two levels above the Next button.
        assertEquals(View.VISIBLE, (next.parent.parent as View).visibility)
        next.performClick()
        idle()
        assertTrue(App.sourceImagePath!!.endsWith(CAMERA_FILE_NAME))
        // The shot taken in the test is saved as 640x480 and then passed to crop.
        assertEquals(listOf(640, 480), BitmapFactory.decodeFile(App.sourceImagePath).let { listOf(it.width, it.height) })
        assertEquals(CropActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }

    @Test
    fun cropRotatesAndWritesTheCroppedPictureForTheEditor() {
        App.sourceImagePath = context.pictureFile("../source.png", 2000, 1000)
        val crop = Robolectric.buildActivity(CropActivity::class.java).setup().get()
        idle()
        crop.window.decorView.button(R.string.button_rotate).performClick()
        // Rotating 2000x1000 gives 1000x2000, and the saved crop is expected at 500x1000, half of
        // that.
        crop.window.decorView.button(R.string.button_next).performClick()
        idle()
        val cropped = BitmapFactory.decodeFile(App.croppedResizedImagePath)
        assertEquals(File(context.filesDir, App.CROPPED_RESIZED_BITMAP_NAME).path, App.croppedResizedImagePath)
        assertEquals(listOf(500, 1000), listOf(cropped.width, cropped.height))
        assertEquals(DrawNewActivity::class.java.name, shadowOf(crop).nextStartedActivity.component!!.className)

        // A picture shared from another app through ACTION_SEND with EXTRA_STREAM is cropped the
        // same way.
        val sent = Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(context.pictureFile("../sent.png", 300, 600))))
        val fromOtherApp = Robolectric.buildActivity(CropActivity::class.java, sent).setup().get()
        idle()
        fromOtherApp.window.decorView.button(R.string.button_next).performClick()
        idle()
        // The 300x600 picture also comes out at 500x1000, so its longer side is scaled up to 1000.
        assertEquals(listOf(500, 1000), BitmapFactory.decodeFile(App.croppedResizedImagePath).let { listOf(it.width, it.height) })
    }

    @Test
    fun editorProcessesWithTheOverlayAndNextOpensTheShareScreen() {
        App.croppedResizedImagePath = context.pictureFile("cropped.png", 1000, 500)
        val editor = Robolectric.buildActivity(DrawNewActivity::class.java).setup().get()
        idle()
        val overlay = editor.supportFragmentManager.fragments.filterIsInstance<ViewLoadingFragment>().single()
        var hides = 0
        val hide = overlay.onHide
        // Wraps the existing onHide so the hides are counted while the overlay still runs its own
        // hide.
        overlay.onHide = { hides++; hide() }
        val strip = editor.ui.filterPacksFragment.view!!.find(RecyclerView::class.java).single()
        strip.layOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The pack row sits at position 0 after expanding, so a filter's row is 1 plus its index
        // in the pack.
        strip.layOut().findViewHolderForAdapterPosition(1 + FilterPackInfo.SIMPLE.filters.indexOf(FilterInfo.ILLUSION))!!.itemView.performClick()
        // Waits until processing has finished and the overlay has both reported a hide and become
        // hidden.
        pumpUntil { hides > 0 && overlay.isHidden }

        editor.ui.buttonNext.performClick()
        pumpUntil { shadowOf(editor).peekNextStartedActivity() != null }
        assertEquals(ShareActivity::class.java.name, shadowOf(editor).nextStartedActivity.component!!.className)
        assertEquals(File(context.filesDir, App.FINAL_BITMAP_NAME).path, App.shareImagePath)
        // The shared image is written as FINAL_BITMAP_NAME in filesDir at the editor's width of
        // 1000.
        assertEquals(1000, BitmapFactory.decodeFile(App.shareImagePath).width)
    }

    @Test
    fun shareSendsAContentUriOfTheSavedCopyAndSaveKeepsOne() {
        App.shareImagePath = context.pictureFile("final.png", 100, 50)
        val share = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        idle()
        share.window.decorView.button(R.string.button_share).performClick()
        idle()
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream inside the chooser is a content uri whose authority is the app's fileprovider
        // string.
        assertEquals(listOf("content", context.getString(R.string.fileprovider)), listOf(stream.scheme, stream.authority))
        // Sharing leaves exactly one saved copy in externalStorageDir and sets the share flag for
        // the rater.
        assertEquals(1, externalStorageDir.listFiles()!!.size)
        assertTrue(context.customPrefs(APP_RATER_PREFS_NAME).getBoolean(SHARE_FLAG_KEY, false))

        share.window.decorView.button(R.string.button_save).performClick()
        idle()
        // Save reports the result in a TextView showing snack_picture_save.
        assertTrue(share.window.decorView.find(TextView::class.java).any { it.text == context.getString(R.string.snack_picture_save) })

        App.shareImagePath = null
        share.window.decorView.button(R.string.button_share).performClick()
        idle()
        // With no share path, Share shows snack_cannot_share_picture instead of opening a chooser.
        assertTrue(share.window.decorView.find(TextView::class.java).any { it.text == context.getString(R.string.snack_cannot_share_picture) })
    }

    @Test
    fun raterShowsInTheEditorAfterFivePicturesAndAShare() {
        App.croppedResizedImagePath = context.pictureFile("cropped.png", 1000, 500)
        val controller = Robolectric.buildActivity(DrawNewActivity::class.java).setup()
        val editor = controller.get()
        idle()
        val rater = editor.supportFragmentManager.fragments.filterIsInstance<AppRaterFragment>().single()
        val strip = editor.ui.filterPacksFragment.view!!.find(RecyclerView::class.java).single()
        strip.layOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Expands the first pack, then taps its first filter PROCESS_COUNT_UNTIL_RATE times.
        // Without a share the rater stays hidden.
        repeat(PROCESS_COUNT_UNTIL_RATE) { strip.layOut().findViewHolderForAdapterPosition(1)!!.itemView.performClick() }
        idle()
        assertTrue(rater.isHidden)

        App.shareImagePath = context.pictureFile("final.png", 100, 50)
        val share = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        idle()
        share.window.decorView.button(R.string.button_share).performClick()
        idle()
        // After a share in ShareActivity, pausing and resuming the editor is enough for the rater
        // to show.
        controller.pause().resume()
        pumpUntil { !rater.isHidden }
    }
}
