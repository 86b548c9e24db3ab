/*
 * Runs RenderScript image filters that read one bitmap and write their result into a second
 * bitmap. setBitmaps must store both bitmaps before filter is called. filter turns a FilterType
 * and an integer array into one filter object and calls its process method. Every filter follows
 * the same template in IImageFilter: create a RenderScript context and allocations over the two
 * bitmaps, run the subclass hooks, copy the output allocation back into the output bitmap, then
 * destroy every resource. The blend filters first write an intermediate image into a temporary
 * allocation, then combine it with the input through the image blender script.
 */
package cn.cyviro.imagefilter.sample

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.Float3
import android.renderscript.RenderScript
import android.renderscript.ScriptC

import cn.cyviro.imagefilter.renderscript.ScriptC_ColorToneFilter
import cn.cyviro.imagefilter.renderscript.ScriptC_GaussianBlurFilter
import cn.cyviro.imagefilter.renderscript.ScriptC_HslModifyFilter
import cn.cyviro.imagefilter.renderscript.ScriptC_IllusionFilter
import cn.cyviro.imagefilter.renderscript.ScriptC_ImageBlender
import cn.cyviro.imagefilter.renderscript.ScriptC_LookupFilter

/**
 * The context is used to create each RenderScript instance and to read the raw script resources.
 */
class FilterLibrary (
    private val mContext: Context
) {
    /**
     * The source image. Every filter wraps it in an input allocation, and the blur filters read
     * its size through !! to size their buffers.
     */
    private var mBitmapIn: Bitmap? = null
    /**
     * The destination image. postProcess overwrites its pixels when each filter finishes.
     */
    private var mBitmapOut: Bitmap? = null


    /**
     * Only stores the two references, so later filter calls read and write these same bitmap
     * objects.
     */
    public fun setBitmaps(bitmapIn: Bitmap, bitmapOut: Bitmap) {
        mBitmapIn = bitmapIn
        mBitmapOut = bitmapOut

    }

    /**
     * A null values array makes the call return with no change to the output. Each branch reads
     * fixed indexes, so an array shorter than its filter needs throws
     * ArrayIndexOutOfBoundsException.
     */
    public fun filter(type: FilterType, values: IntArray?) {
        when (type) {
            FilterType.GAUSSIAN_BLUR -> {
                if (values == null) {
                    return
                }
                // The padding is fixed at 5 and sigma is values[0] divided by 10, so a value of 15
                // gives sigma 1.5.
                GaussianBlurFilter(5, values[0] / 10f).process()
            }
            FilterType.HSL_MODIFY -> {
                if (values == null) {
                    return
                }
                // Scales a percentage onto 0..255. For example, 50 gives 0.5 * 255 = 127.5.
                HslModifyFilter(values[0] / 100f * 255f).process()
            }
            FilterType.COLOR_TONE -> {
                if (values == null) {
                    return
                }
                // The first three values form the tone triple and the fourth is the saturation,
                // each divided by 100, so 80 gives 0.8.
                ColorToneFilter(Float3(values[0] / 100F, values[1] / 100F, values[2] / 100F), values[3] / 100F).process()
            }
            FilterType.ILLUSION -> {
                if (values == null) {
                    return
                }
                // The two amounts get 1 added after scaling, so a value of 0 maps to 1.0 and 50
                // maps to 1.5. The other eight values are plain percentages.
                IllusionFilter(values[0] / 100f + 1f, values[1] / 100f, values[2] / 100f, values[3] / 100f, values[4] / 100f, values[5] / 100f + 1f, values[6] / 100f, values[7] / 100f, values[8] / 100f, values[9]/ 100f).process()
            }
            FilterType.LOOKUP -> {
                if (values == null) {
                    return
                }
                LookupFilter(
                    values[0] / 100f,
                    values[1] / 100f,
                    values[2] / 100f,
                    values[3] / 100f,
                    values[4] / 100f,
                    values[5] / 100f,
                    values[6] / 100f
                ).process()
            }
            FilterType.BLUR -> {
                if (values == null) {
                    return
                }
                // Passes the raw integers without scaling. BlurFilter reads indexes 0 through 5,
                // so it needs at least six entries.
                BlurFilter(values).process()
            }
            else -> return
        }
    }

    /**
     * Forces ARGB_8888 decoding, so the bitmap it returns stores four bytes per pixel whatever
     * format the resource has.
     */
    private fun loadBitmap(resource: Int): Bitmap {
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeResource(mContext.resources, resource, options)
    }

    /**
     * process fixes the call order. Each concrete filter must leave a script in mScript before
     * postProcess runs, because postProcess dereferences it with !! and destroys it.
     */
    private abstract inner class IImageFilter {
        /**
         * A fresh context is created for each process call and destroyed at its end, so no
         * RenderScript state carries over between filter calls.
         */
        protected var mRS: RenderScript? = null

        protected var mInAllocation: Allocation? = null
        protected var mOutAllocation: Allocation? = null

        protected var mScript: ScriptC? = null

        /**
         * Set after the context and allocations exist, so it excludes their setup time.
         */
        private var startTime = 0L

        /**
         * Optional hooks that do nothing by default. A subclass overrides them to create or free
         * its own extra allocations inside the context's lifetime.
         */
        protected open fun _preProcess() {}
        protected abstract fun _process()
        protected open fun _postProcess() {}

        /**
         * Both allocations are created for script use with no mipmaps, so scripts read
         * mInAllocation and write mOutAllocation directly.
         */
        protected fun preProcess() {
            mRS = RenderScript.create(mContext)
            mInAllocation = Allocation.createFromBitmap(
                mRS,
                mBitmapIn,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT
            )
            mOutAllocation = Allocation.createFromBitmap(
                mRS,
                mBitmapOut,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT
            )

        }

        /**
         * Setup runs before the hooks and teardown after them, so the hooks can rely on mRS and
         * both allocations being live.
         */
        public fun process() {
            preProcess()
            startTime = System.currentTimeMillis()

            _preProcess()
            _process()
            _postProcess()

            postProcess()

        }

        /**
         * The copy must come before the destroys, because the output pixels exist only in
         * mOutAllocation until copied. The context is destroyed last, after everything created
         * from it.
         */
        protected fun postProcess() {
            mOutAllocation!!.copyTo(mBitmapOut)

            mScript!!.destroy()
            mScript = null

            mInAllocation!!.destroy()
            mInAllocation = null

            mOutAllocation!!.destroy()
            mOutAllocation = null

            mRS!!.destroy()
            mRS = null
            // Only asks the runtime to collect. It does not ensure any memory is freed at once.
            System.gc()
        }

    }

    /**
     * Works on three float channels per pixel in two scratch buffers sized for the image plus a
     * padding border on every side.
     */
    private inner class GaussianBlurFilter : IImageFilter {
        private var mPadding = 3
        private var mSigma = 0.75f

        private var mImageWithPaddingBufferAllocation: Allocation? = null
        private var mTempBufferAllocation: Allocation? = null


        public constructor(padding: Int, sigma: Float) {
            mPadding = padding
            mSigma = sigma
        }

        override fun _preProcess() {
            // For a 100x80 bitmap with padding 5: (80 + 10) * (100 + 10) * 3 = 29700 floats in
            // each buffer.
            val size = (mBitmapIn!!.height + mPadding * 2) * (mBitmapIn!!.width + mPadding * 2) * 3
            mImageWithPaddingBufferAllocation = Allocation.createSized(
                mRS,
                Element.F32(mRS),
                size
            )
            mTempBufferAllocation = Allocation.createSized(
                mRS,
                Element.F32(mRS),
                size
            )
        }

        override fun _process() {
            val script = ScriptC_GaussianBlurFilter(mRS, mContext.resources, cn.cyviro.imagefilter.sample.R.raw.gaussianblurfilter)
            script.set_gIn(mInAllocation)
            script.set_gOut(mOutAllocation)
            // The script is handed a reference to itself as well as its data.
            script.set_gScript(script)
            script.set_gPadding(mPadding)
            script.set_gSigma(mSigma)
            script.bind_gImageWithPaddingBuffer(mImageWithPaddingBufferAllocation)
            script.bind_gTempBuffer(mTempBufferAllocation)


            script.invoke_filter()

            // Kept only so postProcess can destroy it.
            mScript = script
        }

        /**
         * Runs before postProcess destroys mRS, so the buffers are freed while their context still
         * exists.
         */
        override fun _postProcess() {
            mImageWithPaddingBufferAllocation!!.destroy()
            mImageWithPaddingBufferAllocation = null

            mTempBufferAllocation!!.destroy()
            mTempBufferAllocation = null
        }



    }

    /**
     * 三段映射
     */
    private inner class IllusionFilter : IImageFilter {
        /**
         * Two parallel parameter sets: an amount, an offset and red, green and blue intensities
         * for each.
         */
        private val mAmount: Float
        private val mOffset: Float
        private val mIntensityR: Float
        private val mIntensityG: Float
        private val mIntensityB: Float
        private val mAmount2: Float
        private val mOffset2: Float
        private val mIntensityR2: Float
        private val mIntensityG2: Float
        private val mIntensityB2: Float


        public constructor(amount: Float, offset: Float, intensityR: Float, intensityG: Float, intensityB: Float, amount2: Float, offset2: Float, intensityR2: Float, intensityG2: Float, intensityB2: Float) {
            mAmount = amount
            mOffset = offset
            mIntensityR = intensityR
            mIntensityG = intensityG
            mIntensityB = intensityB
            mAmount2 = amount2
            mOffset2 = offset2
            mIntensityR2 = intensityR2
            mIntensityG2 = intensityG2
            mIntensityB2 = intensityB2
        }


        /**
         * Sends all ten parameters to the script before invoking it. The scaling from the integer
         * inputs was already done in filter.
         */
        override fun _process() {
            val script = ScriptC_IllusionFilter(mRS, mContext.resources, cn.cyviro.imagefilter.sample.R.raw.illusionfilter)
            script.set_gIn(mInAllocation)
            script.set_gOut(mOutAllocation)
            script.set_gAmount(mAmount)
            script.set_gOffset(mOffset)
            script.set_gIntensityR(mIntensityR)
            script.set_gIntensityG(mIntensityG)
            script.set_gIntensityB(mIntensityB)
            script.set_gAmount2(mAmount2)
            script.set_gOffset2(mOffset2)
            script.set_gIntensityR2(mIntensityR2)
            script.set_gIntensityG2(mIntensityG2)
            script.set_gIntensityB2(mIntensityB2)
            script.set_gScript(script)

            script.invoke_filter()

            mScript = script
        }

    }

    /**
     * 色调、饱和滤镜
     */
    private inner class ColorToneFilter : IImageFilter {
        /**
         * The tone as three fractions, one per channel, scaled from percentages in filter.
         */
        private val mRGB: Float3
        private val mSaturation: Float

        public constructor(rgb: Float3, saturation: Float) {
            mRGB = rgb
            mSaturation = saturation
        }

        /**
         * Only the tone and saturation are set beyond the shared input, output and script handles.
         */
        override fun _process() {
            val script = ScriptC_ColorToneFilter(mRS, mContext.resources, cn.cyviro.imagefilter.sample.R.raw.colortonefilter)
            script.set_gIn(mInAllocation)
            script.set_gOut(mOutAllocation)
            script.set_gScript(script)
            script.set_gTone(mRGB)
            script.set_gSaturation(mSaturation)

            script.invoke_filter()

            mScript = script
        }

    }

    /**
     * 色彩映射
     */
    private inner class LookupFilter : IImageFilter {
        /**
         * Three per-channel factors, three per-channel constants and an overall intensity, all
         * percentages divided by 100 in filter.
         */
        internal var mRed = 0F
        internal var mGreen = 0F
        internal var mBlue = 0F
        internal var mRedConstant = 0F
        internal var mGreenConstant = 0F
        internal var mBlueConstant = 0F
        internal var mIntensity = 0F

        constructor(red: Float, green: Float, blue: Float, redConstant: Float, greenConstant: Float, blueConstant: Float, intensity: Float) {
            mRed = red
            mGreen = green
            mBlue = blue
            mRedConstant = redConstant
            mGreenConstant = greenConstant
            mBlueConstant = blueConstant
            mIntensity = intensity
        }

        /**
         * Copies the seven fields into the script in the same order as the constructor parameters.
         */
        override fun _process() {
            val script = ScriptC_LookupFilter(mRS, mContext.resources, cn.cyviro.imagefilter.sample.R.raw.lookupfilter)
            script.set_gIn(mInAllocation)
            script.set_gOut(mOutAllocation)
            script.set_gScript(script)
            script.set_gRed(mRed)
            script.set_gGreen(mGreen)
            script.set_gBlue(mBlue)
            script.set_gRedConstant(mRedConstant)
            script.set_gGreenConstant(mGreenConstant)
            script.set_gBlueConstant(mBlueConstant)
            script.set_gIntensity(mIntensity)

            script.invoke_filter()

            mScript = script
        }
    }

    /**
     * 处理filter值的默认实现类，values[0]为blendmode，values[1]为mixture,values[2]为type,values[3]为size,values[4]为feather值
     */
    private inner abstract class DefaultFilter: IImageFilter {
        /**
         * Holds the caller's array reference, so index meaning follows the layout described above.
         */
        protected var mValues: IntArray;

        constructor(values: IntArray) {
            mValues = values
        }
    }

    /**
     * 混合滤镜基类
     */
    private inner abstract class BlendFilter: DefaultFilter {
        /**
         * Adds a two-stage pipeline on top of the raw values held by DefaultFilter.
         */
        constructor(values: IntArray) : super(values)

        /**
         * Kept apart from mScript, because postProcess destroys only mScript. This blender script
         * must be freed in _postProcess.
         */
        private var mBlenderScript: ScriptC_ImageBlender? = null
        /**
         * Takes its shape from the output bitmap and holds the result of preBlendProcess until the
         * blender reads it.
         */
        protected var mTmpOutputAllocation: Allocation? = null

        /**
         * Called after the base preProcess, so mRS already exists when this allocation is created
         * from it.
         */
        override fun _preProcess() {
            mTmpOutputAllocation = Allocation.createFromBitmap(mRS, mBitmapOut)
        }

        /**
         * The subclass stage must fill the temporary allocation first. The blender then reads the
         * input and that temporary image and writes the final output.
         */
        override fun _process() {
            preBlendProcess(mTmpOutputAllocation)
            val script = ScriptC_ImageBlender(mRS)
            mBlenderScript = script
            script.set_gIn1(mInAllocation)
            script.set_gIn2(mTmpOutputAllocation)
            script.set_gOut(mOutAllocation)
            // The mode is passed as an integer and the type is widened to Long. Mixture, size and
            // feather are percentages, so 50 becomes 0.5.
            script.set_gBlendMode(mValues[0]);
            script.set_gMixture(mValues[1] / 100f)
            script.set_gType(mValues[2].toLong())
            script.set_gSize(mValues[3] / 100f)
            script.set_gFeather(mValues[4] / 100f)
            script.set_gScript(script)

            script.invoke_filter()
        }

        /**
         * Must write the temporary allocation and set mScript, because BlendFilter itself never
         * assigns mScript.
         */
        protected abstract fun preBlendProcess(outAllocation: Allocation?)

        /**
         * Frees the temporary allocation and the blender script before postProcess destroys the
         * context.
         */
        override fun _postProcess() {
            mTmpOutputAllocation!!.destroy()
            mTmpOutputAllocation = null
            mBlenderScript!!.destroy()
            mBlenderScript = null
        }
    }

    /**
     * 高斯模糊滤镜
     *
     * values[0]：blendmode
     * values[1]：blendmixture
     * values[2]：blend type
     * values[3]：blend size
     * values[4]：blend feather
     * values[5]：blur sigma
     */
    private inner class BlurFilter: BlendFilter {

        constructor(values: IntArray) : super(values)

        /**
         * Fixed at 3 here, while the GAUSSIAN_BLUR path uses 5.
         */
        private val mPadding = 3
        private var mImageWithPaddingBufferAllocation: Allocation? = null
        private var mTempBufferAllocation: Allocation? = null
        /**
         * super runs first so the temporary allocation exists before the scratch buffers are
         * added.
         */
        override fun _preProcess() {
            super._preProcess()

            // Same padded three-channel sizing as GaussianBlurFilter. For a 100x80 bitmap: (80 +
            // 6) * (100 + 6) * 3 = 27348 floats.
            val size = (mBitmapIn!!.height + mPadding * 2) * (mBitmapIn!!.width + mPadding * 2) * 3
            mImageWithPaddingBufferAllocation = Allocation.createSized(
                mRS,
                Element.F32(mRS),
                size
            )
            mTempBufferAllocation = Allocation.createSized(
                mRS,
                Element.F32(mRS),
                size
            )
        }

        /**
         * Writes to mTmpOutputAllocation, the same object passed in as outAllocation.
         */
        override fun preBlendProcess(outAllocation: Allocation?) {
            val script = ScriptC_GaussianBlurFilter(mRS)
            script.set_gIn(mInAllocation)
            script.set_gOut(mTmpOutputAllocation)
            script.set_gScript(script)
            script.set_gPadding(mPadding)
            // Here sigma is values[5] divided by 100, so 150 gives 1.5. The GAUSSIAN_BLUR path
            // divides by 10 instead.
            script.set_gSigma(mValues[5] / 100f)
            script.bind_gImageWithPaddingBuffer(mImageWithPaddingBufferAllocation)
            script.bind_gTempBuffer(mTempBufferAllocation)

            script.invoke_filter()

            // This blur script becomes mScript, so postProcess destroys it, while
            // BlendFilter._postProcess destroys the blender script.
            mScript = script
        }

        /**
         * Calls super first, then frees this subclass's two scratch buffers. All of this runs
         * before the context is destroyed.
         */
        override fun _postProcess() {
            super._postProcess()

            mImageWithPaddingBufferAllocation!!.destroy()
            mImageWithPaddingBufferAllocation = null

            mTempBufferAllocation!!.destroy()
            mTempBufferAllocation = null
        }

    }

    /**
     * HSL滤镜
     */
    private inner class HslModifyFilter : IImageFilter {
        private val mHueFactor: Float

        constructor(hueFactor: Float) {
            mHueFactor = hueFactor
        }

        /**
         * Sends only the hue factor, which filter already scaled onto 0..255.
         */
        override fun _process() {
            val script = ScriptC_HslModifyFilter(mRS)
            script.set_gIn(mInAllocation)
            script.set_gOut(mOutAllocation)
            script.set_gScript(script)
            script.set_gHueFactor(mHueFactor)

            script.invoke_filter()

            mScript = script
        }

    }


    /**
     * filter has one branch for each constant. Each one needs a non-null values array.
     */
    enum class FilterType {
        GAUSSIAN_BLUR,
        HSL_MODIFY,
        COLOR_TONE,
        ILLUSION,
        LOOKUP,
        BLUR,
    }
}
