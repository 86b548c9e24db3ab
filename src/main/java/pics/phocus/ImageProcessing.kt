package pics.phocus

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.RenderScript

import cn.cyviro.imagefilter.renderscript.ScriptC_PrepareMaskFilter

/**
 * Turns this bitmap into a blurred ARGB_8888 mask via a RenderScript pass. Returns null only when
 * RenderScript.create gives no context.
 */
fun Bitmap.processMask(context: Context): Bitmap? {
    val rs: RenderScript? = RenderScript.create(context)
    if (rs != null) {
        val bmpMask = this.toAllocation(rs, true)
        val script = ScriptC_PrepareMaskFilter(rs)
        // The script reads and writes the mask allocation in place, so its results are copied out
        // of bmpMask afterwards.
        script.set_gMask(bmpMask)
        script.set_gScript(script)
        script.invoke_filter()
        val imgr = Bitmap.createBitmap(
                this.width,
                this.height,
                Bitmap.Config.ARGB_8888
        )
        // Copy before destroying the allocation; after destroy its contents can no longer be read.
        bmpMask.copyTo(imgr)
        bmpMask.destroy()
        script.destroy()
        // Blurs the copied mask with a radius of 5.
        return imgr.blur(5f, context, imgr)
    }
    return null
}
