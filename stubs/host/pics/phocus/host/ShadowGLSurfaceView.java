package pics.phocus.host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the GL host under Robolectric (tests and the start only): there GLSurfaceView never
 * calls its renderer. This shadow plays the GL thread on the main looper: it creates the surface,
 * tells the renderer the view's size, draws a frame on each requestRender and runs queued events
 * in order. The GL calls themselves compute nothing here.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView realView;
    private final Handler glThread = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private int width = -1;
    private int height = -1;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        glThread.post(() -> renderer.onSurfaceCreated(null, null));
    }

    /**
     * The mode is ignored: frames come only from requestRender, unlike GLSurfaceView, whose
     * continuous mode keeps drawing.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        glThread.post(() -> {
            if (realView.getWidth() != width || realView.getHeight() != height) {
                width = realView.getWidth();
                height = realView.getHeight();
                renderer.onSurfaceChanged(null, width, height);
            }
            renderer.onDrawFrame(null);
        });
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        glThread.post(event);
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
