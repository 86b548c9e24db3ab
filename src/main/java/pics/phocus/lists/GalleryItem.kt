/*
 * A Groupie grid cell that shows one local image file. Glide loads the image at targetSize through
 * the supplied request manager, and tapping the cell passes its file path to the listener.
 */
package pics.phocus.lists

import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_gallery.*
import pics.phocus.GlideApp
import pics.phocus.GlideRequests
import pics.phocus.R
import pics.phocus.loadFromUrlEasy

class GalleryItem(
        private val path: String,
        private val listener: (String) -> Unit,
        private val glide: GlideRequests,
        private val targetSize: Int
): Item(){

    override fun bind(viewHolder: ViewHolder, position: Int) {
        with(viewHolder) {
            image_view.loadFromUrlEasy(glide, "file://$path", targetSize)
            layout.setOnClickListener { listener(path) }
        }
    }

    /**
     * Clearing the Glide request, the bitmap and the click action keeps a recycled holder from
     * showing or reporting the old image before its next bind.
     */
    override fun unbind(holder: ViewHolder) {
        with(holder) {
            GlideApp.with(image_view.context).clear(image_view)
            image_view.setImageBitmap(null)
            layout.setOnClickListener { }
        }
        super.unbind(holder)
    }

    override fun getLayout(): Int {
        return R.layout.item_gallery
    }
}
