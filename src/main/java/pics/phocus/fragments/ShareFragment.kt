/*
 * Copies the image at App.shareImagePath to a new JPEG under externalStorageDir, then reports the
 * result or sends the copy to another app. share and save both go through internalSave, which
 * returns the new path, or null when there is no source path or the copy does not succeed. On
 * null, each shows an error message on the fragment's view. share wraps the file in a FileProvider
 * content URI and grants read access to it, so the receiving app can open the file.
 */
package pics.phocus.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.AnkoContext
import pics.phocus.App
import pics.phocus.R
import pics.phocus.copyFileTo
import pics.phocus.externalStorageDir
import pics.phocus.launchAction
import pics.phocus.snack

class ShareFragment : Fragment() {
  private lateinit var ui : ShareFragmentUI
  
  override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
    ui = ShareFragmentUI()
    
    return ui.createView(AnkoContext.create(activity, this))
  }
  
  override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
  
  }
  
  private fun internalSave() : String? {
    // The name holds the date with its year and a 24-hour clock, so saves a second apart get
    // different file names.
    val formatted = SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(Date())
    val path = "$externalStorageDir/pic_$formatted.jpg"
    
    // A null shareImagePath makes the safe call null, and comparing with true counts that as a
    // failure.
    return if(App.shareImagePath?.copyFileTo(path, activity) == true) {
      path
    } else {
      null
    }
  }
  
  fun share() {
    val path = internalSave()
    
    if(path == null) {
      view?.snack(R.string.snack_cannot_share_picture)
    } else {
      context?.let { ctx ->
        ctx.launchAction(Intent.ACTION_SEND, R.string.share_to_title) {
          type = "image/*"
          addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
          
          // FileProvider throws IllegalArgumentException if this authority or the file's directory
          // is not configured for it.
          val imageUri = FileProvider.getUriForFile(
            ctx,
            ctx.getString(R.string.fileprovider),
            File(path))
          
          addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          putExtra(Intent.EXTRA_STREAM, imageUri)
        }
      }
    }
  }
  
  /**
   * Returns true only when the copy succeeded. Each call writes its own copy, so two saves a
   * second or more apart give two files.
   */
  fun save() : Boolean {
    val path = internalSave()
    
    if(path == null) {
      view?.snack(R.string.snack_cannot_save_picture)
      
      return false
    }

    view?.snack(R.string.snack_picture_save)
    
    return true
  }
}
