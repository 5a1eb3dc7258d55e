/*
 * Shows a live camera preview with an animated scan line and decodes barcodes from the preview
 * frames using zbar. onCreate opens the camera, configures the ImageScanner and attaches a
 * CameraPreview wired to previewCb and autoFocusCB. previewCb scans frames until one decodes, then
 * stops the preview, stores the text in codeResult and posts an EVENT_SCAN_SUCCESS Event through
 * EventBus carrying this activity. The camera is released in onPause and reopened in onResume, and
 * beginScan restarts scanning only after a successful scan has stopped it.
 */
package dradazo.itaffy.me.dradazo.gui;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.event.Event;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dinsafe.magictrlair.iget.R;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanActivity extends BaseActivity {

    /**
     * Null between onPause and onResume.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    private FrameLayout scanPreview;
    private RelativeLayout scanCropView;
    private ImageView scanLine;

    ImageScanner scanner;
    /**
     * Set by previewCb after a decode and cleared by beginScan, so beginScan does nothing until a
     * scan has stopped the preview.
     */
    private boolean barcodeScanned = false;
    /**
     * False while the preview is stopped or the camera released; doAutoFocus checks it before
     * calling autoFocus.
     */
    private boolean previewing = true;
    /**
     * Holds the text of the last symbol decoded in the most recent successful frame.
     */
    public String codeResult;
    public boolean presentFromFragment = false;

    static {
        // Loaded once when the class is initialised, before onCreate creates the ImageScanner.
        System.loadLibrary("iconv");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen. Every key, back included, returns false, so the event is
        // reported as not consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            dismissViewController(true);
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        scanPreview = findViewById(R.id.capture_preview);
        scanCropView = findViewById(R.id.capture_crop_view);
        scanLine = findViewById(R.id.capture_scan_line);

        try {
            // A missing extras bundle throws here and is caught, leaving presentFromFragment
            // false.
            presentFromFragment = getIntent().getExtras().getBoolean("KEY_PRESENT_FROM_FRAGMENT");
        }catch (Exception e){

            e.printStackTrace();
        }


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();

        /* Instance barcode scanner */
        scanner = new ImageScanner();
        // zbar scans every third column and row, so fewer pixels are examined per frame.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new CameraPreview(ScanActivity.this, mCamera, previewCb, autoFocusCB);
        scanPreview.addView(mPreview);

        // Moves the scan line from its start down 85% of its parent's height over 1.5 seconds. It
        // repeats without end and reverses each time, so it sweeps back and forth.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.85f);
        mAnimation.setDuration(1500);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(mAnimation);
    }

    public void beginScan(){
        if (barcodeScanned) {
            barcodeScanned = false;

            Log.d(this.getClass().toString(), "Scanning...");
            // Re-registers the frame callback, which previewCb and releaseCamera both clear,
            // before restarting the preview and the autofocus loop.
            mCamera.setPreviewCallback(previewCb);
            mCamera.startPreview();
            previewing = true;
            mCamera.autoFocus(autoFocusCB);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (mCamera == null) { // released in onPause
            mCamera = getCameraInstance();
            // After onPause the old preview holds a released camera, so it is removed and a new
            // one is built around the reopened camera.
            scanPreview.removeView(mPreview);
            mPreview = new CameraPreview(ScanActivity.this, mCamera, previewCb, autoFocusCB);
            scanPreview.addView(mPreview);
        }
        beginScan();

    }

    @Override
    public void onPause() {
        super.onPause();

        releaseCamera();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            // Camera.open() opens the first back-facing camera. Any exception, such as the camera
            // being in use, is swallowed and null is returned.
            c = Camera.open();
        }
        catch (Exception e){
        }
        return c;
    }

    private void releaseCamera() {

        if (mCamera != null) {
            // previewing is cleared first so a pending doAutoFocus run will not call autoFocus.
            // Setting mCamera to null lets onResume see that it must reopen the camera.
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }


    private Runnable doAutoFocus = new Runnable() {
        @Override
        public void run() {
            // Part of the one-second autofocus loop; when previewing is false nothing is focused
            // and the loop ends.
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            int screen_offset[] = new int[2];
            scanCropView.getLocationInWindow(screen_offset);


            int screen_x = screen_offset[0];
            int screen_y = screen_offset[1];

            int screen_w = scanCropView.getWidth();
            int screen_h = scanCropView.getHeight();   // 取的偏移值

            // Y800 is 8-bit greyscale. zbar reads the first width×height bytes of the frame, which
            // in the default NV21 preview format are the luminance plane.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            // A result of 0 means no symbol was found, and the next frame is tried.
            int result = scanner.scanImage(barcode);


            if (result != 0) {

                // Frames and autofocus stop before results are handled, so later frames do not
                // report the same code again.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                // One event is posted per decoded symbol. With two symbols in a frame, two events
                // are posted and codeResult ends up holding the second.
                for (Symbol sym : syms) {
                    codeResult = sym.getData();
                    Event event = new Event("EVENT_SCAN_SUCCESS", ScanActivity.this);

                    EventBus.getDefault().post(event);

                    barcodeScanned = true;
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Each focus completion, successful or not, schedules doAutoFocus one second later,
            // which focuses again and returns here.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);

        }
    };

}
