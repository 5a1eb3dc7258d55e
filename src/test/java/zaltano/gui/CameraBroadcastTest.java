package zaltano.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dinsafe.magictrlair.iget.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

import config.AppConstants;
import dradazo.itaffy.me.dradazo.util.Constants;
import hsl.p2pipcam.nativecaller.NativeCaller;

/** What the camera screens broadcast back to the app: a camera's new key (then shown as its QR code), its latest
 * picture and time. */
public class CameraBroadcastTest extends CameraTest {

    @Test
    public void newQrCodeStoresTheNewKeyThatOpensTheCamera() throws Exception {
        NativeCaller.Camera cam = NativeCaller.camera("HSL-KEY");
        IPCMainActivity ipc = liveHsl("HSL-KEY");
        hslSetting(ipc, "New QR Code");
        GenerateNewPwdActivity generate = open(GenerateNewPwdActivity.class);
        assertTrue(screenTexts(generate.getWindow().getDecorView()).containsAll(Arrays.asList("Door cam", "HSL-KEY")));
        clickText(generate.getWindow().getDecorView(), "OK");
        poll("password changed", () -> !cam.password.equals("abc123"));
        assertTrue(generate.isFinishing());
        assertEquals("HSL-KEY:" + cam.password, stored(app(), "camera_accessory").get("accessory_key"));
        shadowOf(ipc).receiveResult(generate.getIntent(), Activity.RESULT_OK, null);
        assertTrue(cam.stream);
        hslSetting(ipc, "Show QR Code");
        ImageView shown = (ImageView) open(ReadCurrentPwdActivity.class).findViewById(R.id.qr_code_image);
        Bitmap qr = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))));
        assertEquals("HSL-KEY:" + cam.password, new JSONObject(read.getText()).getString("key"));
        assertEquals("Q", read.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL)); // as the code asks

        ipc.findViewById(R.id.nav_bar_left_btn).performClick();
        IPCMainActivity again = tapHsl();
        poll("live view with the new key", () -> again.isConnect);
    }

    @Test
    public void pictureAndTimeFromTheCameraAppShowInTheList() {
        hslList("123456", "HSL-PIC:abc123");
        send("cam-9", "/sdcard/MatiGard/HSL-PIC.jpg", "2024-05-01 10:00:00");
        assertNull(stored(app(), "camera_accessory").get(Constants.ipcImageKey));
        assertTrue(screenTexts(ipcList.get().getWindow().getDecorView()).contains("LastOpen"));

        send("cam-1", "/sdcard/MatiGard/HSL-PIC.jpg", "2024-05-01 10:00:00");
        assertEquals("/sdcard/MatiGard/HSL-PIC.jpg", stored(app(), "camera_accessory").get(Constants.ipcImageKey));
        assertTrue(screenTexts(ipcList.get().getWindow().getDecorView()).contains("LastOpen:2024-05-01 10:00:00"));
        assertFalse(screenTexts(ipcList.get().getWindow().getDecorView()).contains("LastOpen"));
    }

    /** The broadcast the camera app sends after taking a camera's picture. */
    private void send(String id, String path, String time) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("id", id);
        data.put("ipcImagePath", path);
        data.put("upDateTime", time);
        app().sendBroadcast(new Intent(AppConstants.setIpcImageAction).setPackage(app().getPackageName())
                .putExtra("mDataMap", data));
        idle(10);
    }
}
