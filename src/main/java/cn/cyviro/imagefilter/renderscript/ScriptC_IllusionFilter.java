/*
 * Binds the compiled RenderScript script stored as the raw resource "illusionfilter" to Java by
 * giving each script global a numbered slot from 0 to 12, each with a setter, a getter and a
 * FieldID. Each setter pushes its value into the script with setVar and then keeps a Java copy,
 * and the getters return only that copy, never the script's own value. The float globals come in
 * two parallel sets: amount, offset and R/G/B intensity, plus the same five with a 2 suffix. Work
 * runs either through forEach_root, which launches the root kernel over two same-shaped RGBA8
 * allocations, or through invoke_filter, which calls function slot 0 with no arguments, so
 * anything it reads must be set first.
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

/**
 * graphic filter
 */
public class ScriptC_IllusionFilter extends ScriptC {
    /**
     * The one-argument constructor looks this name up as a raw resource in the application's own
     * package, so it must match the resource file name.
     */
    private static final String resourceName = "illusionfilter";

    /**
     * Element descriptors for the Allocation and Script slot types, built once per RenderScript
     * context in the constructor.
     */
    private Element allocationElement;
    private Element scriptElement;

    private Allocation gIn;
    /**
     * Slot numbers must follow the order of the globals in the compiled script; a wrong index
     * writes the value into a different global.
     */
    private static final int gInVarIndex = 0;

    /**
     * Synchronized so the script-side write and the cached copy change together; setVar runs
     * first, so if it throws the getter keeps reporting the previous value.
     */
    public synchronized void set_gIn(Allocation val) {
        setVar(ScriptC_IllusionFilter.gInVarIndex, val);
        gIn = val;
    }

    /**
     * Returns the last Allocation passed to set_gIn, or null if it was never set; the script is
     * not queried.
     */
    public Allocation get_gIn() {
        return gIn;
    }

    /**
     * The FieldID names slot 0 so this global can be wired as a ScriptGroup connection target
     * instead of being set by hand.
     */
    public Script.FieldID getFieldID_gIn() {
        return createFieldID(ScriptC_IllusionFilter.gInVarIndex, null);
    }

    private Allocation gOut;
    private static final int gOutVarIndex = 1;

    public synchronized void set_gOut(Allocation val) {
        setVar(ScriptC_IllusionFilter.gOutVarIndex, val);
        gOut = val;
    }

    public Allocation get_gOut() {
        return gOut;
    }

    public Script.FieldID getFieldID_gOut() {
        return createFieldID(ScriptC_IllusionFilter.gOutVarIndex, null);
    }

    /**
     * Holds a Script handle in slot 2, set in the same way as the Allocation slots.
     */
    private Script gScript;
    private static final int gScriptVarIndex = 2;

    public synchronized void set_gScript(Script val) {
        setVar(ScriptC_IllusionFilter.gScriptVarIndex, val);
        gScript = val;
    }

    public Script get_gScript() {
        return gScript;
    }

    public Script.FieldID getFieldID_gScript() {
        return createFieldID(ScriptC_IllusionFilter.gScriptVarIndex, null);
    }

    /**
     * Float globals start at 0 on the Java side, because the constructor assigns no defaults, so
     * the getters report 0 until their setter runs.
     */
    private float gAmount;
    private Element f32Element;
    private static final int gAmountVarIndex = 3;

    /**
     * Unlike ScriptC_ImageBlender's U32 slot, floats go to setVar directly, with no FieldPacker.
     */
    public synchronized void set_gAmount(float val) {
        setVar(ScriptC_IllusionFilter.gAmountVarIndex, val);
        gAmount = val;
    }

    public float get_gAmount() {
        return gAmount;
    }

    public Script.FieldID getFieldID_gAmount() {
        return createFieldID(ScriptC_IllusionFilter.gAmountVarIndex, null);
    }

    private float gOffset;
    private static final int gOffsetVarIndex = 4;

    public synchronized void set_gOffset(float val) {
        setVar(ScriptC_IllusionFilter.gOffsetVarIndex, val);
        gOffset = val;
    }

    public float get_gOffset() {
        return gOffset;
    }

    public Script.FieldID getFieldID_gOffset() {
        return createFieldID(ScriptC_IllusionFilter.gOffsetVarIndex, null);
    }

    private float gIntensityR;
    private static final int gIntensityRVarIndex = 5;

    public synchronized void set_gIntensityR(float val) {
        setVar(ScriptC_IllusionFilter.gIntensityRVarIndex, val);
        gIntensityR = val;
    }

    public float get_gIntensityR() {
        return gIntensityR;
    }

    public Script.FieldID getFieldID_gIntensityR() {
        return createFieldID(ScriptC_IllusionFilter.gIntensityRVarIndex, null);
    }

    private float gIntensityG;
    private static final int gIntensityGVarIndex = 6;

    public synchronized void set_gIntensityG(float val) {
        setVar(ScriptC_IllusionFilter.gIntensityGVarIndex, val);
        gIntensityG = val;
    }

    public float get_gIntensityG() {
        return gIntensityG;
    }

    public Script.FieldID getFieldID_gIntensityG() {
        return createFieldID(ScriptC_IllusionFilter.gIntensityGVarIndex, null);
    }

    private float gIntensityB;
    private static final int gIntensityBVarIndex = 7;

    public synchronized void set_gIntensityB(float val) {
        setVar(ScriptC_IllusionFilter.gIntensityBVarIndex, val);
        gIntensityB = val;
    }

    public float get_gIntensityB() {
        return gIntensityB;
    }

    public Script.FieldID getFieldID_gIntensityB() {
        return createFieldID(ScriptC_IllusionFilter.gIntensityBVarIndex, null);
    }

    /**
     * Slots 8 to 12 mirror slots 3 to 7 as a second set of amount, offset and R/G/B intensity.
     */
    private float gAmount2;
    private static final int gAmount2VarIndex = 8;

    public synchronized void set_gAmount2(float val) {
        setVar(ScriptC_IllusionFilter.gAmount2VarIndex, val);
        gAmount2 = val;
    }

    public float get_gAmount2() {
        return gAmount2;
    }

    public Script.FieldID getFieldID_gAmount2() {
        return createFieldID(ScriptC_IllusionFilter.gAmount2VarIndex, null);
    }

    private float gOffset2;
    private static final int gOffset2VarIndex = 9;

    public synchronized void set_gOffset2(float val) {
        setVar(ScriptC_IllusionFilter.gOffset2VarIndex, val);
        gOffset2 = val;
    }

    public float get_gOffset2() {
        return gOffset2;
    }

    public Script.FieldID getFieldID_gOffset2() {
        return createFieldID(ScriptC_IllusionFilter.gOffset2VarIndex, null);
    }

    private float gIntensityR2;
    private static final int gIntensityR2VarIndex = 10;

    public synchronized void set_gIntensityR2(float val) {
        setVar(ScriptC_IllusionFilter.gIntensityR2VarIndex, val);
        gIntensityR2 = val;
    }

    public float get_gIntensityR2() {
        return gIntensityR2;
    }

    public Script.FieldID getFieldID_gIntensityR2() {
        return createFieldID(ScriptC_IllusionFilter.gIntensityR2VarIndex, null);
    }

    private float gIntensityG2;
    private static final int gIntensityG2VarIndex = 11;

    public synchronized void set_gIntensityG2(float val) {
        setVar(ScriptC_IllusionFilter.gIntensityG2VarIndex, val);
        gIntensityG2 = val;
    }

    public float get_gIntensityG2() {
        return gIntensityG2;
    }

    public Script.FieldID getFieldID_gIntensityG2() {
        return createFieldID(ScriptC_IllusionFilter.gIntensityG2VarIndex, null);
    }

    private float gIntensityB2;
    private static final int gIntensityB2VarIndex = 12;

    public synchronized void set_gIntensityB2(float val) {
        setVar(ScriptC_IllusionFilter.gIntensityB2VarIndex, val);
        gIntensityB2 = val;
    }

    public float get_gIntensityB2() {
        return gIntensityB2;
    }

    public Script.FieldID getFieldID_gIntensityB2() {
        return createFieldID(ScriptC_IllusionFilter.gIntensityB2VarIndex, null);
    }

    /**
     * Kernel slot 0 is used both by forEach_root to launch the kernel and by getKernelID_root to
     * expose it to a ScriptGroup.
     */
    private static final int forEachRootIndex = 0;

    public Script.KernelID getKernelID_root() {
        return createKernelID(ScriptC_IllusionFilter.forEachRootIndex, 31, null, null);
    }

    private Element u8x4Element;
    private FieldPacker allocationPacker;
    private FieldPacker scriptPacker;
    private FieldPacker f32Packer;

    /**
     * With null launch options the kernel covers every cell of the allocations.
     */
    public void forEach_root(Allocation ain, Allocation aout) {
        forEach_root(ain, aout, null);
    }

    /**
     * Both allocations must hold 4×8-bit elements and match in every dimension, or an
     * RSRuntimeException is thrown before any work starts.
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
        // Shape must match exactly: a 640x480 input with a 480x640 output fails on X even though
        // both counts are 307200.
        if ((tIn.getCount() != tOut.getCount()) ||
                (tIn.getX() != tOut.getX()) ||
                (tIn.getY() != tOut.getY()) ||
                (tIn.getZ() != tOut.getZ()) ||
                (tIn.hasFaces() != tOut.hasFaces()) ||
                (tIn.hasMipmaps() != tOut.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // No user data is packed for the kernel; sc, when given, limits the launch range.
        forEach(ScriptC_IllusionFilter.forEachRootIndex, ain, aout, null, sc);
    }

    /**
     * Invokable functions are numbered separately from kernels, so index 0 here means the filter
     * function and not root.
     */
    private static final int filterFuncIndex = 0;

    public void invoke_filter() {
        invoke(ScriptC_IllusionFilter.filterFuncIndex);
    }

    /**
     * getIdentifier returns 0 when no raw resource of that name exists in the application package,
     * and that 0 is then passed to the three-argument constructor.
     */
    public ScriptC_IllusionFilter(RenderScript rs) {
        this(
                rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext()
                        .getResources()
                        .getIdentifier(
                                ScriptC_IllusionFilter.resourceName,
                                "raw",
                                rs.getApplicationContext().getPackageName()));
    }

    /**
     * u8x4Element must be built here because both type checks in forEach_root compare against it.
     */
    public ScriptC_IllusionFilter(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);
        allocationElement = Element.ALLOCATION(rs);
        scriptElement = Element.SCRIPT(rs);
        f32Element = Element.F32(rs);
        u8x4Element = Element.U8_4(rs);
    }
}
