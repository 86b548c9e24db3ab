/*
 * Java binding for a compiled RenderScript Gaussian blur kernel. Plain setters hand the kernel its
 * input and output allocations, script handle, border padding and sigma, while the two bind
 * methods attach the working buffers the kernel reads and writes through pointers. All of these
 * are set on the script before invoke_filter runs its invokable function, and they stay in place
 * for later runs.
 */
package cn.cyviro.imagefilter.renderscript;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Gaussian blur over a padded float copy of the image. Kernel: src/main/rs/GaussianBlurFilter.rs
 */
public class ScriptC_GaussianBlurFilter extends ScriptC {
    private static final String resourceName = "gaussianblurfilter";

    /**
     * Slot numbers follow the kernel's declaration order of globals, pointer globals included, so
     * 5 and 6 below belong to the two buffers.
     */
    private static final int gInVarIndex = 0;

    public synchronized void set_gIn(Allocation val) {
        setVar(ScriptC_GaussianBlurFilter.gInVarIndex, val);
    }

    private static final int gOutVarIndex = 1;

    public synchronized void set_gOut(Allocation val) {
        setVar(ScriptC_GaussianBlurFilter.gOutVarIndex, val);
    }

    private static final int gScriptVarIndex = 2;

    public synchronized void set_gScript(Script val) {
        setVar(ScriptC_GaussianBlurFilter.gScriptVarIndex, val);
    }

    private static final int gPaddingVarIndex = 3;

    /**
     * Padding in pixels added around the image in the padded working copy; sent to the kernel as a
     * 32-bit int.
     */
    public synchronized void set_gPadding(int val) {
        setVar(ScriptC_GaussianBlurFilter.gPaddingVarIndex, val);
    }

    private static final int gSigmaVarIndex = 4;

    /**
     * Sigma of the Gaussian, written as a 32-bit float.
     */
    public synchronized void set_gSigma(float val) {
        setVar(ScriptC_GaussianBlurFilter.gSigmaVarIndex, val);
    }

    private static final int gImageWithPaddingBufferVarIndex = 5;

    /**
     * bindAllocation ties the allocation's memory to a pointer global, so the kernel indexes it
     * directly instead of receiving an allocation handle as the set_ methods give.
     */
    public void bind_gImageWithPaddingBuffer(Allocation v) {
        bindAllocation(v, ScriptC_GaussianBlurFilter.gImageWithPaddingBufferVarIndex);
    }

    private static final int gTempBufferVarIndex = 6;

    /**
     * Second working buffer, bound the same way as the padded copy.
     */
    public void bind_gTempBuffer(Allocation v) {
        bindAllocation(v, ScriptC_GaussianBlurFilter.gTempBufferVarIndex);
    }

    /**
     * Invokable functions are numbered apart from variables.
     */
    private static final int filterFuncIndex = 0;

    public void invoke_filter() {
        invoke(ScriptC_GaussianBlurFilter.filterFuncIndex);
    }

    /**
     * Resolves the raw resource id by name in the application's package; getIdentifier returns 0
     * when the name is not found.
     */
    public ScriptC_GaussianBlurFilter(RenderScript rs) {
        this(
                rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext()
                        .getResources()
                        .getIdentifier(
                                ScriptC_GaussianBlurFilter.resourceName,
                                "raw",
                                rs.getApplicationContext().getPackageName()));
    }

    public ScriptC_GaussianBlurFilter(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);
    }
}
