package dradazo.itaffy.me.dradazo.gui.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** An accessory added from a QR code picture picked in the album. */
public class AlbumAddTest extends AccessoryTest {

    /** A PNG picture of the QR code of text (a blank picture when text is null). */
    private File picture(String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        }
        File file = File.createTempFile("album", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Picks "Select QRCode from album" and answers the picker with the picture, as the user's choice. */
    private void pickFromAlbum(Activity screen, String code) throws Exception {
        pick("Select QRCode from album");
        Intent picker = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(code))));
    }

    @Test
    public void pictureOfASwitchCodeAddsTheSwitch() throws Exception {
        storePanel(PHONE, "123456");
        deviceSetting().dbf.nextBut.performClick();
        pickFromAlbum(mainScreen, "315ABCDEF01");
        poll("the app did not get there", this::screenOpened);
        EditAccessoryActivity edit = open(EditAccessoryActivity.class);
        assertTrue(screenTexts(edit.getWindow().getDecorView()).contains("You are adding Smart Switch"));
        typeIn(edit, "Lamp");
        edit.dbf.nextBut.performClick();
        confirm();
        assertEquals("AINFO=1,3,15ABCDEF01,,,Lamp", smsOut().getText());
        assertEquals("Lamp", stored("switch_accessory").get(0).get("accessory_name"));
    }

    @Test
    public void pictureWithoutACodeIsAnIllegalQRCode() throws Exception {
        storePanel(PHONE, "123456");
        tapRow(deviceSetting().getView(), "Smart Switch (0)");
        ListSwitchActivity list = open(ListSwitchActivity.class);
        list.dbf.nextBut.performClick();
        pickFromAlbum(list, null);
        poll("the app did not get there", () -> "Illegal QRCode".equals(alertText()));
    }
}
