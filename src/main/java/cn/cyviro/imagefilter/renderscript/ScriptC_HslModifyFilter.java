/*
 * Java binding for a compiled RenderScript kernel that shifts hue in HSL space. The setters write
 * the input and output allocations, the script handle and the hue factor into the kernel's globals
 * by slot index, and invoke_filter runs the kernel's invokable function once these are set.
 */
package cn.cyviro.imagefilter.renderscript;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Hue shift in HSL space. Kernel: src/main/rs/HslModifyFilter.rs
 */
public class ScriptC_HslModifyFilter extends ScriptC {
    private static final String resourceName = "hslmodifyfilter";

    /**
     * Slot numbers follow the order of the kernel's global declarations.
     */
    private static final int gInVarIndex = 0;

    public synchronized void set_gIn(Allocation val) {
        setVar(ScriptC_HslModifyFilter.gInVarIndex, val);
    }

    private static final int gOutVarIndex = 1;

    public synchronized void set_gOut(Allocation val) {
        setVar(ScriptC_HslModifyFilter.gOutVarIndex, val);
    }

    private static final int gScriptVarIndex = 2;

    public synchronized void set_gScript(Script val) {
        setVar(ScriptC_HslModifyFilter.gScriptVarIndex, val);
    }

    private static final int gHueFactorVarIndex = 3;

    /**
     * Written as a 32-bit float into the kernel's hue factor global.
     */
    public synchronized void set_gHueFactor(float val) {
        setVar(ScriptC_HslModifyFilter.gHueFactorVarIndex, val);
    }

    /**
     * Numbered among invokable functions, apart from the variable slots.
     */
    private static final int filterFuncIndex = 0;

    public void invoke_filter() {
        invoke(ScriptC_HslModifyFilter.filterFuncIndex);
    }

    /**
     * Finds the compiled kernel as a raw resource by name in the application's package.
     */
    public ScriptC_HslModifyFilter(RenderScript rs) {
        this(
                rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext()
                        .getResources()
                        .getIdentifier(
                                ScriptC_HslModifyFilter.resourceName,
                                "raw",
                                rs.getApplicationContext().getPackageName()));
    }

    /**
     * Private, so outside code can build this script only through the name lookup above.
     */
    private ScriptC_HslModifyFilter(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);
    }
}
