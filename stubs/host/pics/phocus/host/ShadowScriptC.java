package pics.phocus.host;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the RenderScript host under Robolectric (tests and the start only): Robolectric's
 * SDK 35 refuses to create any ScriptC ("not supported when targeting an API Level >= 36"). This
 * shadow lets the project's scripts be made, set and invoked; their kernels compute nothing here.
 */
@Implements(ScriptC.class)
public class ShadowScriptC {
    @Implementation
    protected static void throwExceptionIfScriptCUnsupported() {
    }

    /** Opens the script's raw resource as the platform does, and names the script by its id. */
    @Implementation
    protected static long internalCreate(RenderScript rs, Resources resources, int resourceID) throws IOException {
        resources.openRawResource(resourceID).close();
        return resourceID;
    }
}
