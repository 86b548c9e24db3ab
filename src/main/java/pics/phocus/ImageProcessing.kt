package pics.phocus

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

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
        rs.destroy()
        // Blurs the copied mask with a radius of 5.
        return imgr.blur(5f, context, imgr)
    }
    return null
}

/**
 * An allocation over this bitmap's pixels; for a script's use when forScript, else shared with the
 * bitmap.
 */
fun Bitmap.toAllocation(rs: RenderScript, forScript: Boolean): Allocation =
        Allocation.createFromBitmap(rs, this, Allocation.MipmapControl.MIPMAP_NONE,
                if (forScript) Allocation.USAGE_SCRIPT else Allocation.USAGE_SHARED)

/**
 * Blurs this bitmap by radius (0 < radius <= 25) with the platform's blur into out, which may be
 * this bitmap itself, and returns out.
 */
fun Bitmap.blur(radius: Float, context: Context, out: Bitmap): Bitmap {
    val rs = RenderScript.create(context)
    val input = toAllocation(rs, true)
    val output = Allocation.createTyped(rs, input.type)
    ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)).apply {
        setRadius(radius)
        setInput(input)
        forEach(output)
        destroy()
    }
    output.copyTo(out)
    input.destroy()
    output.destroy()
    rs.destroy()
    return out
}
