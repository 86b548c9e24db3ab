/*
 * Binds the compiled RenderScript script stored as the raw resource "lookupfilter" to Java through
 * script globals in slots 0 to 9. Those globals are the input, output and Script slots, six
 * per-channel floats (gRed, gGreen, gBlue and a Constant for each) and gIntensity. Each setter
 * writes its global into the script and then caches the value, so a getter returns what was last
 * set, or the constructor's default if nothing was set. The script runs either as the root kernel
 * through forEach_root on two matching RGBA8 allocations or as function slot 0 through
 * invoke_filter, which takes no arguments.
 */
package cn.cyviro.imagefilter.renderscript;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class ScriptC_LookupFilter extends ScriptC {
    /**
     * Must equal the raw resource name, because the one-argument constructor finds the script by
     * it.
     */
    private static final String resourceName = "lookupfilter";

    private Element allocationElement;
    private Element scriptElement;

    /**
     * Slot indices 0 to 9 follow the compiled script's global order; a mismatch would target the
     * wrong global.
     */
    private Allocation gIn;
    private static final int gInVarIndex = 0;

    /**
     * Synchronized so the script write and the Java copy stay paired; the copy changes only after
     * setVar returns.
     */
    public synchronized void set_gIn(Allocation val) {
        setVar(ScriptC_LookupFilter.gInVarIndex, val);
        gIn = val;
    }

    public Allocation get_gIn() {
        return gIn;
    }

    public Script.FieldID getFieldID_gIn() {
        return createFieldID(ScriptC_LookupFilter.gInVarIndex, null);
    }

    private Allocation gOut;
    private static final int gOutVarIndex = 1;

    public synchronized void set_gOut(Allocation val) {
        setVar(ScriptC_LookupFilter.gOutVarIndex, val);
        gOut = val;
    }

    public Allocation get_gOut() {
        return gOut;
    }

    public Script.FieldID getFieldID_gOut() {
        return createFieldID(ScriptC_LookupFilter.gOutVarIndex, null);
    }

    private Script gScript;
    private static final int gScriptVarIndex = 2;

    public synchronized void set_gScript(Script val) {
        setVar(ScriptC_LookupFilter.gScriptVarIndex, val);
        gScript = val;
    }

    public Script get_gScript() {
        return gScript;
    }

    public Script.FieldID getFieldID_gScript() {
        return createFieldID(ScriptC_LookupFilter.gScriptVarIndex, null);
    }

    /**
     * Per-channel float globals; their Java copies get defaults in the constructor.
     */
    private float gRed;
    private Element f32Element;
    private static final int gRedVarIndex = 3;

    /**
     * The getter reflects this value only once setVar has succeeded.
     */
    public synchronized void set_gRed(float val) {
        setVar(ScriptC_LookupFilter.gRedVarIndex, val);
        gRed = val;
    }

    public float get_gRed() {
        return gRed;
    }

    public Script.FieldID getFieldID_gRed() {
        return createFieldID(ScriptC_LookupFilter.gRedVarIndex, null);
    }

    private float gGreen;
    private static final int gGreenVarIndex = 4;

    public synchronized void set_gGreen(float val) {
        setVar(ScriptC_LookupFilter.gGreenVarIndex, val);
        gGreen = val;
    }

    public float get_gGreen() {
        return gGreen;
    }

    public Script.FieldID getFieldID_gGreen() {
        return createFieldID(ScriptC_LookupFilter.gGreenVarIndex, null);
    }

    private float gBlue;
    private static final int gBlueVarIndex = 5;

    public synchronized void set_gBlue(float val) {
        setVar(ScriptC_LookupFilter.gBlueVarIndex, val);
        gBlue = val;
    }

    public float get_gBlue() {
        return gBlue;
    }

    public Script.FieldID getFieldID_gBlue() {
        return createFieldID(ScriptC_LookupFilter.gBlueVarIndex, null);
    }

    /**
     * Constant terms per channel, separate from the gRed/gGreen/gBlue factors, all defaulting to 0
     * on the Java side.
     */
    private float gRedConstant;
    private static final int gRedConstantVarIndex = 6;

    public synchronized void set_gRedConstant(float val) {
        setVar(ScriptC_LookupFilter.gRedConstantVarIndex, val);
        gRedConstant = val;
    }

    public float get_gRedConstant() {
        return gRedConstant;
    }

    public Script.FieldID getFieldID_gRedConstant() {
        return createFieldID(ScriptC_LookupFilter.gRedConstantVarIndex, null);
    }

    private float gGreenConstant;
    private static final int gGreenConstantVarIndex = 7;

    public synchronized void set_gGreenConstant(float val) {
        setVar(ScriptC_LookupFilter.gGreenConstantVarIndex, val);
        gGreenConstant = val;
    }

    public float get_gGreenConstant() {
        return gGreenConstant;
    }

    public Script.FieldID getFieldID_gGreenConstant() {
        return createFieldID(ScriptC_LookupFilter.gGreenConstantVarIndex, null);
    }

    private float gBlueConstant;
    private static final int gBlueConstantVarIndex = 8;

    public synchronized void set_gBlueConstant(float val) {
        setVar(ScriptC_LookupFilter.gBlueConstantVarIndex, val);
        gBlueConstant = val;
    }

    public float get_gBlueConstant() {
        return gBlueConstant;
    }

    public Script.FieldID getFieldID_gBlueConstant() {
        return createFieldID(ScriptC_LookupFilter.gBlueConstantVarIndex, null);
    }

    /**
     * Defaults to 1 in the Java copy until set_gIntensity is called.
     */
    private float gIntensity;
    private static final int gIntensityVarIndex = 9;

    public synchronized void set_gIntensity(float val) {
        setVar(ScriptC_LookupFilter.gIntensityVarIndex, val);
        gIntensity = val;
    }

    public float get_gIntensity() {
        return gIntensity;
    }

    public Script.FieldID getFieldID_gIntensity() {
        return createFieldID(ScriptC_LookupFilter.gIntensityVarIndex, null);
    }

    /**
     * Kernel slot 0 serves both forEach_root and getKernelID_root.
     */
    private static final int forEachRootIndex = 0;

    public Script.KernelID getKernelID_root() {
        return createKernelID(ScriptC_LookupFilter.forEachRootIndex, 31, null, null);
    }

    private Element u8x4Element;
    private FieldPacker allocationPacker;
    private FieldPacker scriptPacker;
    private FieldPacker f32Packer;

    public void forEach_root(Allocation ain, Allocation aout) {
        forEach_root(ain, aout, null);
    }

    /**
     * Both allocations must be U8_4 with identical counts, X, Y, Z, faces and mipmaps; any
     * difference throws RSRuntimeException before the launch.
     */
    public void forEach_root(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Verify dimensions
        Type tIn = ain.getType();
        Type tOut = aout.getType();
        // Matching counts alone are not enough: 200x50 and 100x100 both have 10000 cells but fail
        // on X.
        if ((tIn.getCount() != tOut.getCount()) ||
                (tIn.getX() != tOut.getX()) ||
                (tIn.getY() != tOut.getY()) ||
                (tIn.getZ() != tOut.getZ()) ||
                (tIn.hasFaces() != tOut.hasFaces()) ||
                (tIn.hasMipmaps() != tOut.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(ScriptC_LookupFilter.forEachRootIndex, ain, aout, null, sc);
    }

    /**
     * Function slot 0 is counted separately from kernel slot 0.
     */
    private static final int filterFuncIndex = 0;

    public void invoke_filter() {
        invoke(ScriptC_LookupFilter.filterFuncIndex);
    }

    /**
     * If raw/lookupfilter is absent from the app package, getIdentifier yields 0 and that id goes
     * to super.
     */
    public ScriptC_LookupFilter(RenderScript rs) {
        this(
                rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext()
                        .getResources()
                        .getIdentifier(
                                ScriptC_LookupFilter.resourceName,
                                "raw",
                                rs.getApplicationContext().getPackageName()));
    }

    /**
     * The defaults gRed 1, gIntensity 1 and all other channel floats 0 are set only in Java fields
     * without setVar, so the getters show them before any setter call.
     */
    public ScriptC_LookupFilter(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);
        allocationElement = Element.ALLOCATION(rs);
        scriptElement = Element.SCRIPT(rs);
        gRed = 1f;
        f32Element = Element.F32(rs);
        gGreen = 0f;
        gBlue = 0f;
        gRedConstant = 0f;
        gGreenConstant = 0f;
        gBlueConstant = 0f;
        gIntensity = 1f;
        u8x4Element = Element.U8_4(rs);
    }
}
