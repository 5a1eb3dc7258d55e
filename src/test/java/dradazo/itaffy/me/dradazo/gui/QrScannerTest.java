package dradazo.itaffy.me.dradazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dinsafe.magictrlair.iget.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.capture.MipcaActivityCapture;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import dradazo.itaffy.me.dradazo.gui.accessory.EditAccessoryActivity;
import zaltano.gui.CameraTest;

/** The QR scanner screens: MipcaActivityCapture as the add flow opens it, ScanActivity started directly. */
public class QrScannerTest extends CameraTest {

    @Before
    public void phoneHasABackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The system creates the preview surface (the host's holder has no Surface: one is given). */
    private static void showSurface(SurfaceView view) {
        SurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (p, m, a) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, a));
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 17, 480, 640);
        }
    }

    /** The camera the screen opened (the stand-in hardware delivers its frames). */
    private static Camera cameraOf(Activity screen, String field) throws Exception {
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (Camera) f.get(screen);
    }

    /** One NV21 preview frame: white, with the QR code of text in it when text is given. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        byte[] nv21 = new byte[w * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height - 40, size.height - 40);
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) nv21[(y + 20) * w + x + 20] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void cameraQrScannedInTheAddFlow() throws Exception {
        hslList("123456", "HSL-1:abc123");
        ipcList.get().dbf.nextBut.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MipcaActivityCapture scanner = open(MipcaActivityCapture.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        showSurface((SurfaceView) root.getChildAt(0));
        Camera camera = cameraOf(scanner, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        idle(10);
        assertFalse(scanner.scanSucceeded);

        String qr = "{\"id\":\"21F00000002\",\"key\":\"HSL-2:abc123\",\"ipc\":\"hsl\",\"wifi\":1}";
        byte[] shown = frame(camera, qr);
        poll("scanned", () -> {
            shadowOf(camera).invokePreviewCallback(shown); // frames keep coming while the code is in view
            return scanner.isFinishing();
        });
        assertEquals(qr, scanner.scanResult);
        Intent edit = shadowOf(app()).getNextStartedActivity();
        assertEquals(EditAccessoryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("21F00000002", edit.getStringExtra("accessory_din_id"));
        assertEquals("HSL-2:abc123", edit.getStringExtra("accessory_key"));
    }

    @Test
    public void scannerCancelCloses() {
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        clickText(scanner.getWindow().getDecorView(), "Cancel");
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void scanActivityReportsTheCode() throws Exception {
        Posted scans = new Posted("EVENT_SCAN_SUCCESS");
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class,
                new Intent(app(), ScanActivity.class).putExtra("KEY_PRESENT_FROM_FRAGMENT", true)).setup();
        ScanActivity scan = screen.get();
        assertTrue(scan.presentFromFragment);
        showSurface((SurfaceView) ((ViewGroup) scan.findViewById(R.id.capture_preview)).getChildAt(0));
        Camera camera = cameraOf(scan, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertNull(scan.codeResult);
        assertTrue(scans.got.isEmpty());

        shadowOf(camera).invokePreviewCallback(frame(camera, "21F00000003"));
        assertEquals("21F00000003", scan.codeResult);
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(Arrays.asList(scan), scans.got);

        screen.pause().resume(); // the camera, released while away, scans again
        showSurface((SurfaceView) ((ViewGroup) scan.findViewById(R.id.capture_preview)).getChildAt(0));
        Camera again = cameraOf(scan, "mCamera");
        shadowOf(again).invokePreviewCallback(frame(again, "21F00000004"));
        assertEquals("21F00000004", scan.codeResult);

        scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(scan.isFinishing());
    }
}
