/*
 * Binds the compiled RenderScript script stored as the raw resource "imageblender" to Java for
 * blending two input allocations into an output. Its nine script globals fill slots 0 to 8: the
 * allocations gIn1, gIn2 and gOut, a Script handle, the int gBlendMode, the floats gMixture,
 * gFeather and gSize, and the unsigned 32-bit gType. Each setter writes its global with setVar and
 * then caches the value, and the getters return only that cache. Processing runs through
 * forEach_root over two same-shaped RGBA8 allocations or through invoke_filter, which passes no
 * arguments.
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
 * 图像叠加混合滤镜
 */
public class ScriptC_ImageBlender extends ScriptC {
    /**
     * The one-argument constructor uses this name to find the raw resource in the application's
     * package.
     */
    private static final String resourceName = "imageblender";

    private Element allocationElement;
    private Element scriptElement;
    /**
     * Slot order 0 to 8 must match the global order in the compiled script.
     */
    private Allocation gIn1;
    private static final int gIn1VarIndex = 0;

    /**
     * Synchronized so that setVar and the cached field update together for concurrent callers.
     */
    public synchronized void set_gIn1(Allocation val) {
        setVar(ScriptC_ImageBlender.gIn1VarIndex, val);
        gIn1 = val;
    }

    public Allocation get_gIn1() {
        return gIn1;
    }

    public Script.FieldID getFieldID_gIn1() {
        return createFieldID(ScriptC_ImageBlender.gIn1VarIndex, null);
    }

    private Allocation gIn2;
    private static final int gIn2VarIndex = 1;

    public synchronized void set_gIn2(Allocation val) {
        setVar(ScriptC_ImageBlender.gIn2VarIndex, val);
        gIn2 = val;
    }

    public Allocation get_gIn2() {
        return gIn2;
    }

    public Script.FieldID getFieldID_gIn2() {
        return createFieldID(ScriptC_ImageBlender.gIn2VarIndex, null);
    }

    private Allocation gOut;
    private static final int gOutVarIndex = 2;

    public synchronized void set_gOut(Allocation val) {
        setVar(ScriptC_ImageBlender.gOutVarIndex, val);
        gOut = val;
    }

    public Allocation get_gOut() {
        return gOut;
    }

    public Script.FieldID getFieldID_gOut() {
        return createFieldID(ScriptC_ImageBlender.gOutVarIndex, null);
    }

    private Script gScript;
    private static final int gScriptVarIndex = 3;

    public synchronized void set_gScript(Script val) {
        setVar(ScriptC_ImageBlender.gScriptVarIndex, val);
        gScript = val;
    }

    public Script get_gScript() {
        return gScript;
    }

    public Script.FieldID getFieldID_gScript() {
        return createFieldID(ScriptC_ImageBlender.gScriptVarIndex, null);
    }

    /**
     * Int global; the constructor seeds the Java copy with 3.
     */
    private int gBlendMode;
    private Element i32Element;
    private static final int gBlendModeVarIndex = 4;

    /**
     * setVar runs before the cache update, so a failed write leaves get_gBlendMode returning the
     * old mode.
     */
    public synchronized void set_gBlendMode(int val) {
        setVar(ScriptC_ImageBlender.gBlendModeVarIndex, val);
        gBlendMode = val;
    }

    public int get_gBlendMode() {
        return gBlendMode;
    }

    public Script.FieldID getFieldID_gBlendMode() {
        return createFieldID(ScriptC_ImageBlender.gBlendModeVarIndex, null);
    }

    private float gMixture;
    private Element f32Element;
    private static final int gMixtureVarIndex = 5;

    public synchronized void set_gMixture(float val) {
        setVar(ScriptC_ImageBlender.gMixtureVarIndex, val);
        gMixture = val;
    }

    public float get_gMixture() {
        return gMixture;
    }

    public Script.FieldID getFieldID_gMixture() {
        return createFieldID(ScriptC_ImageBlender.gMixtureVarIndex, null);
    }

    /**
     * Stored as a long because the script global is unsigned 32-bit, a range that Java's int
     * cannot hold.
     */
    private long gType;
    private Element u32Element;
    private static final int gTypeVarIndex = 6;

    /**
     * The 4-byte packer is created once and reused; reset rewinds it so addU32 writes at offset 0
     * again and the packer never overflows on repeated calls.
     */
    public synchronized void set_gType(long val) {
        if (u32Packer != null) {
            u32Packer.reset();
        } else {
            u32Packer = new FieldPacker(4);
        }
        // addU32 takes a long and packs the low four bytes, for example 5 becomes one U32 word
        // holding 5.
        u32Packer.addU32(val);
        setVar(ScriptC_ImageBlender.gTypeVarIndex, u32Packer);
        gType = val;
    }

    public long get_gType() {
        return gType;
    }

    public Script.FieldID getFieldID_gType() {
        return createFieldID(ScriptC_ImageBlender.gTypeVarIndex, null);
    }

    private float gFeather;
    private static final int gFeatherVarIndex = 7;

    public synchronized void set_gFeather(float val) {
        setVar(ScriptC_ImageBlender.gFeatherVarIndex, val);
        gFeather = val;
    }

    public float get_gFeather() {
        return gFeather;
    }

    public Script.FieldID getFieldID_gFeather() {
        return createFieldID(ScriptC_ImageBlender.gFeatherVarIndex, null);
    }

    private float gSize;
    private static final int gSizeVarIndex = 8;

    public synchronized void set_gSize(float val) {
        setVar(ScriptC_ImageBlender.gSizeVarIndex, val);
        gSize = val;
    }

    public float get_gSize() {
        return gSize;
    }

    public Script.FieldID getFieldID_gSize() {
        return createFieldID(ScriptC_ImageBlender.gSizeVarIndex, null);
    }

    /**
     * Kernel slot 0 is shared by forEach_root and getKernelID_root.
     */
    private static final int forEachRootIndex = 0;

    public Script.KernelID getKernelID_root() {
        return createKernelID(ScriptC_ImageBlender.forEachRootIndex, 31, null, null);
    }

    private Element u8x4Element;
    private FieldPacker allocationPacker;
    private FieldPacker scriptPacker;
    private FieldPacker i32Packer;
    private FieldPacker f32Packer;
    private FieldPacker u32Packer;

    public void forEach_root(Allocation ain, Allocation aout) {
        forEach_root(ain, aout, null);
    }

    /**
     * Throws RSRuntimeException unless both allocations hold U8_4 elements with identical counts,
     * X, Y, Z, faces and mipmaps.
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
        // For example, two 100x100 allocations pass, while 100x100 against 100x101 fails on Y.
        if ((tIn.getCount() != tOut.getCount()) ||
                (tIn.getX() != tOut.getX()) ||
                (tIn.getY() != tOut.getY()) ||
                (tIn.getZ() != tOut.getZ()) ||
                (tIn.hasFaces() != tOut.hasFaces()) ||
                (tIn.hasMipmaps() != tOut.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(ScriptC_ImageBlender.forEachRootIndex, ain, aout, null, sc);
    }

    /**
     * Function index 0 lives apart from kernel index 0, so invoke_filter does not run root.
     */
    private static final int filterFuncIndex = 0;

    public void invoke_filter() {
        invoke(ScriptC_ImageBlender.filterFuncIndex);
    }

    /**
     * Resolves the script from raw/imageblender in the calling application's package.
     */
    public ScriptC_ImageBlender(RenderScript rs) {
        this(
                rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext()
                        .getResources()
                        .getIdentifier(
                                ScriptC_ImageBlender.resourceName,
                                "raw",
                                rs.getApplicationContext().getPackageName()));
    }

    /**
     * Only the Java-side copies receive defaults here and no setVar is issued, so the getters
     * report 3, 0.9, 0, 0.0 and 0.5 until the matching setters are called.
     */
    public ScriptC_ImageBlender(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);
        allocationElement = Element.ALLOCATION(rs);
        scriptElement = Element.SCRIPT(rs);
        gBlendMode = 3;
        i32Element = Element.I32(rs);
        gMixture = 0.9f;
        f32Element = Element.F32(rs);
        gType = 0;
        u32Element = Element.U32(rs);
        gFeather = 0.0f;
        gSize = 0.5f;
        u8x4Element = Element.U8_4(rs);
    }
}
