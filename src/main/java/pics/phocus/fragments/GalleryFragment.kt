/*
 * Shows the device's images, newest first, in a three-column grid once the four requested
 * permissions are held, and opens the crop screen for the image the user taps. onCreateView builds
 * the UI and assigns ui, and onViewCreated wires the UI's button to loadContent and then calls it
 * once. loadContent either requests the permissions and shows the button in place of the grid, or
 * reads image paths from MediaStore and fills a GroupAdapter with one GalleryItem per path.
 * Permission results are passed on to EasyPermissions, which then calls loadContent again. A
 * tapped path reaches CropActivity only through App.sourceImagePath.
 */
package pics.phocus.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import org.jetbrains.anko.AnkoContext
import pics.phocus.App
import pics.phocus.GlideApp
import pics.phocus.GridItemDecoration
import pics.phocus.R
import pics.phocus.activities.CropActivity
import pics.phocus.density
import pics.phocus.lists.GalleryItem
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class GalleryFragment : Fragment() {
  /**
   * Assigned in onCreateView, so onViewCreated and loadContent rely on that call having run first.
   */
  private lateinit var ui : GalleryFragmentUI
  
  override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
    ui = GalleryFragmentUI()
    
    return ui.createView(AnkoContext.create(activity, this))
  }
  
  /**
   * RC_ALL_EXCEPT_CAMERA matches the code passed to requestPermissions below, so EasyPermissions
   * calls this method again once all permissions are granted.
   */
  @AfterPermissionGranted(App.RC_ALL_EXCEPT_CAMERA)
  fun loadContent() {
    // Returns without doing anything while the fragment has no context.
    val context = this.context ?: return
    val perms = arrayOf(
      Manifest.permission.ACCESS_NETWORK_STATE,
      Manifest.permission.INTERNET,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_EXTERNAL_STORAGE
    )
    
    // If even one of the four permissions is missing, all four are requested, and the button is
    // shown so the user can try again.
    if(!EasyPermissions.hasPermissions(context, *perms)) {
      EasyPermissions.requestPermissions(this,
        getString(R.string.permission_text),
        App.RC_ALL_EXCEPT_CAMERA,
        *perms)
      
      ui.buttonRequests.visibility = View.VISIBLE
      ui.recyclerView.visibility = View.GONE
    } else {
      ui.buttonRequests.visibility = View.GONE
      ui.recyclerView.visibility = View.VISIBLE
      
      activity?.also { activity ->
        val layoutMgr = GridLayoutManager(activity, 3)
        layoutMgr.orientation = GridLayoutManager.VERTICAL
        // Gap between cells in pixels. At density 2.75 it is 4 × 2.75 = 11.
        val mPaddingInPixel = (activity.density * 4f).toInt()
        val adapter = GroupAdapter<GroupieViewHolder>()
        // The MediaStore query runs on the calling thread, and every call to loadContent runs it
        // again.
        val images = activity.getAllShownImagesPath()
        val requestMgr = GlideApp.with(this@GalleryFragment)
        // Width of one column in pixels. A 1080-pixel-wide screen gives 360, and integer division
        // drops any remainder.
        val width = activity.resources.displayMetrics.widthPixels / 3
        
        images.forEach { path ->
          val clickFn = fun(path : String) {
            // The path is handed over through App state; the Intent itself carries no extras.
            App.sourceImagePath = path
            
            this@GalleryFragment.context?.also {
              it.startActivity(Intent(it, CropActivity::class.java), null)
            }
          }
          
          adapter.add(GalleryItem(path, clickFn, requestMgr, width))
        }
        
        ui.recyclerView.also {
          it.layoutManager = layoutMgr
          it.addItemDecoration(GridItemDecoration(mPaddingInPixel))
          it.adapter = adapter
          it.setHasFixedSize(true)
          // Keeps up to 10 off-screen item views ready for reuse.
          it.setItemViewCacheSize(10)
        }
      }
    }
  }
  
  override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
    // A click on the button runs the permission check again and, if permissions are still missing,
    // requests them again.
    ui.onRequestGet = {
      loadContent()
    }
    
    loadContent()
  }
  
  /**
   * EasyPermissions matches RC_ALL_EXCEPT_CAMERA here and calls the annotated loadContent once all
   * permissions are granted.
   */
  override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<String>, grantResults : IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }
  
  /**
   * With a null bucketId, all external images are returned. Otherwise, only rows whose BUCKET_ID
   * equals it are returned. Both queries sort by DATE_ADDED, newest first. A null cursor gives an
   * empty list.
   */
  private fun Activity.getAllShownImagesPath(bucketId: String? = null) : ArrayList<String> {
    val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val listOfAllImages = ArrayList<String>()
    var absolutePathOfImage: String?
    val projection = arrayOf(
      MediaStore.MediaColumns.DATA,
      MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
      MediaStore.Images.Media.BUCKET_ID
    )
    val cursor =
      if(bucketId == null)
        contentResolver.query(uri, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")
      else
        contentResolver.query(uri, projection, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", arrayOf(bucketId), MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")
    cursor?.also {
      // Throws IllegalArgumentException if the column is not in the cursor.
      val column_index_data = it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
      val column_index_folder_name = it.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
      while (it.moveToNext()) {
        absolutePathOfImage = it.getString(column_index_data)
        // A row with a null DATA value has no file to show and is skipped.
        listOfAllImages.add(absolutePathOfImage ?: continue)
      }
      it.close()
    }
    return listOfAllImages
  }
}
