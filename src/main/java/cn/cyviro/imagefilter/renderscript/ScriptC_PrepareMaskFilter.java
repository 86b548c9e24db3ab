/*
 * Java binding for a compiled RenderScript kernel that rewrites a mask allocation in place. There
 * is a single allocation slot, used as both input and output, plus the script handle; both are set
 * before invoke_filter runs the kernel's invokable function.
 */
package cn.cyviro.imagefilter.renderscript;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Turns a server mask into the grey mask the surface paints with, in place. Kernel: src/main/rs/PrepareMaskFilter.rs
 */
public class ScriptC_PrepareMaskFilter extends ScriptC {
    private static final String resourceName = "preparemaskfilter";

    /**
     * Slot 0 in the kernel's global declaration order; the one allocation the kernel both reads
     * and overwrites.
     */
    private static final int gMaskVarIndex = 0;

    public synchronized void set_gMask(Allocation val) {
        setVar(ScriptC_PrepareMaskFilter.gMaskVarIndex, val);
    }

    private static final int gScriptVarIndex = 1;

    public synchronized void set_gScript(Script val) {
        setVar(ScriptC_PrepareMaskFilter.gScriptVarIndex, val);
    }

    private static final int filterFuncIndex = 0;

    public void invoke_filter() {
        invoke(ScriptC_PrepareMaskFilter.filterFuncIndex);
    }

    /**
     * Finds the compiled kernel as a raw resource by name in the application's package.
     */
    public ScriptC_PrepareMaskFilter(RenderScript rs) {
        this(
                rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext()
                        .getResources()
                        .getIdentifier(
                                ScriptC_PrepareMaskFilter.resourceName,
                                "raw",
                                rs.getApplicationContext().getPackageName()));
    }

    /**
     * Private, so outside code goes through the name lookup.
     */
    private ScriptC_PrepareMaskFilter(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);
    }
}
