/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): the video renderer. The stand-in device hands it
 * YUV420 frames through writeSample; it reports the first frame (initComplete) and hands a frame to takePicture
 * once per setTakePicture(true). Drawing only clears the surface (the stand-in's frames are blank).
 */
package hsl.p2pipcam.activity;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRender implements GLSurfaceView.Renderer {
    public interface RenderListener {
        void initComplete(int size, int width, int height);

        void takePicture(byte[] yuv420, int width, int height);
    }

    private RenderListener listener;
    private boolean takePicture;
    private boolean started;
    private byte[] frame;
    private int width;
    private int height;

    public MyRender(GLSurfaceView view) {
        view.setEGLContextClientVersion(2);
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    /** Asks for the next frame; when a frame is already shown it is handed over at once, on its own thread. */
    public void setTakePicture(boolean take) {
        final byte[] held;
        final int w;
        final int h;
        synchronized (this) {
            takePicture = take;
            held = take ? frame : null;
            w = width;
            h = height;
        }
        if (held != null) {
            new Thread(new Runnable() {
                public void run() {
                    writeSample(held, w, h);
                }
            }, "HSL-render").start();
        }
    }

    /** A decoded YUV420 frame from the device. */
    public void writeSample(byte[] yuv, int w, int h) {
        boolean first;
        boolean take;
        synchronized (this) {
            frame = yuv;
            width = w;
            height = h;
            first = !started;
            started = true;
            take = takePicture;
            takePicture = false;
        }
        RenderListener l = listener;
        if (l == null) {
            return;
        }
        if (first) {
            l.initComplete(yuv.length, w, h);
        }
        if (take) {
            l.takePicture(yuv, w, h);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
