/*
 * Java binding for a compiled RenderScript kernel that tints and re-saturates an image. Each
 * setter writes one of the kernel's global variables by its slot index, and invoke_filter runs the
 * kernel's invokable function. A caller sets the input and output allocations, the script handle,
 * the tone colour and the saturation, then invokes. Values set stay in the script for later
 * invocations.
 */
package cn.cyviro.imagefilter.renderscript;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.Float3;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Colour tone and saturation filter. Kernel: src/main/rs/ColorToneFilter.rs
 */
public class ScriptC_ColorToneFilter extends ScriptC {
    /**
     * Looked up at construction as a raw resource of the application's package, holding the
     * compiled kernel.
     */
    private static final String resourceName = "colortonefilter";

    /**
     * Slot numbers follow the order in which the kernel declares its globals, so they must change
     * together with that declaration order.
     */
    private static final int gInVarIndex = 0;

    /**
     * Synchronized on this instance, so setters called from several threads reach the script one
     * at a time.
     */
    public synchronized void set_gIn(Allocation val) {
        setVar(ScriptC_ColorToneFilter.gInVarIndex, val);
    }

    private static final int gOutVarIndex = 1;

    public synchronized void set_gOut(Allocation val) {
        setVar(ScriptC_ColorToneFilter.gOutVarIndex, val);
    }

    private static final int gScriptVarIndex = 2;

    public synchronized void set_gScript(Script val) {
        setVar(ScriptC_ColorToneFilter.gScriptVarIndex, val);
    }

    private static final int gToneVarIndex = 3;

    public synchronized void set_gTone(Float3 val) {
        // A Float3 packs as three 32-bit floats, hence the 12-byte packer.
        FieldPacker fp = new FieldPacker(12);
        fp.addF32(val);
        setVar(ScriptC_ColorToneFilter.gToneVarIndex, fp);
    }

    private static final int gSaturationVarIndex = 4;

    public synchronized void set_gSaturation(float val) {
        setVar(ScriptC_ColorToneFilter.gSaturationVarIndex, val);
    }

    /**
     * Invokable functions are numbered apart from variables, so index 0 here does not clash with
     * gIn's slot 0.
     */
    private static final int filterFuncIndex = 0;

    public void invoke_filter() {
        invoke(ScriptC_ColorToneFilter.filterFuncIndex);
    }

    /**
     * Resolves the raw resource id by name in the application's package; Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    public ScriptC_ColorToneFilter(RenderScript rs) {
        this(
                rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext()
                        .getResources()
                        .getIdentifier(
                                ScriptC_ColorToneFilter.resourceName,
                                "raw",
                                rs.getApplicationContext().getPackageName()));
    }

    public ScriptC_ColorToneFilter(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);
    }
}
