// Stand-in for the vendor's QR scanner screen (a modified copy of the ZXing capture demo): a camera preview
// (android.hardware.Camera) whose frames are decoded with ZXing. On a decode it sets scanResult and
// scanSucceeded and posts Event("EVENT_SCAN_SUCCESS", this) on the main thread; the receiver closes it with
// finishScan(true). presentFromFragment comes from the extra KEY_PRESENT_FROM_FRAGMENT. The no-arg
// constructor also serves as a plain holder of a result.
package com.mining.app.zxing.capture;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.gui.BaseActivity;
import dradazo.itaffy.me.dradazo.util.Translator;

public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public String scanResult;
    public boolean scanSucceeded = false;
    public boolean presentFromFragment = false;

    private Camera camera;
    private SurfaceHolder holder;
    private boolean surfaceReady = false;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private volatile boolean decoding = false;
    private MultiFormatReader reader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presentFromFragment = getIntent().getBooleanExtra("KEY_PRESENT_FROM_FRAGMENT", false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView hint = new TextView(this);
        hint.setText(Translator.translate("Scan QR Code or Bar Code"));
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, 40, 0, 40);
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        Button cancel = new Button(this);
        cancel.setText(Translator.translate("Cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScan(true);
            }
        });
        root.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        holder = preview.getHolder();
        holder.addCallback(this);
        reader = new MultiFormatReader();
        decodeThread = new HandlerThread("scan-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        if (decodeThread != null) {
            decodeThread.quit();
        }
        super.onDestroy();
    }

    // closes the scanner; a plain holder instance has no screen to close
    public void finishScan(boolean animated) {
        releaseCamera();
        if (getBaseContext() == null || isFinishing()) {
            return;
        }
        dismissViewController(animated);
    }

    // a decoded text, from the frame decoder (or any other reader): report it on the main thread
    public void handleDecode(final String text) {
        Runnable report = new Runnable() {
            @Override
            public void run() {
                scanResult = text;
                scanSucceeded = true;
                if (camera != null) {
                    try {
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                    } catch (RuntimeException e) {
                        Log.e("scan", "" + e);
                    }
                }
                EventBus.getDefault().post(new Event("EVENT_SCAN_SUCCESS", MipcaActivityCapture.this));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            new Handler(Looper.getMainLooper()).post(report);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        if (data == null || decoding || scanSucceeded || decodeHandler == null) {
            return;
        }
        Camera.Size size;
        try {
            size = frameCamera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = decodeFrame(data, width, height);
                decoding = false;
                if (text != null) {
                    handleDecode(text);
                }
            }
        });
    }

    // the luminance plane of the frame (NV21 / Y800 start with it) through ZXing
    private String decodeFrame(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e("scan", "" + e);
            }
        }
    }

    // the camera may be missing (no device camera, or refused): the screen still opens
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setDisplayOrientation(90);
                camera.setPreviewCallback(this);
            }
        } catch (RuntimeException e) {
            Log.e("scan", "no camera: " + e);
            camera = null;
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady || scanSucceeded) {
            return;
        }
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("scan", "preview: " + e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                Log.e("scan", "" + e);
            }
            camera = null;
        }
    }
}
