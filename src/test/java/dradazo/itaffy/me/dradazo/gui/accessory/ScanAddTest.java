package dradazo.itaffy.me.dradazo.gui.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import dradazo.itaffy.me.dradazo.fragment.ManageFragment;

public class ScanAddTest extends AccessoryTest {

    @Test
    public void scannedSensorIsNamedSentAndSaved() {
        storePanel(PHONE, "123456");
        ManageFragment page = deviceSetting();
        page.dbf.nextBut.performClick();
        pick("Scan QR Code or Bar Code");
        scanCode("00B12345678");
        EditAccessoryActivity edit = open(EditAccessoryActivity.class);
        System.out.println(screenTexts(edit.getWindow().getDecorView()));
        typeIn(edit, "Front door");
        edit.dbf.nextBut.performClick();
        assertEquals("Send commands", alertText());
        confirm();
        ShadowSmsManager.TextSmsParams sms = smsOut();
        assertEquals("44" + PHONE, sms.getDestinationAddress());
        assertEquals("AINFO=1,0,0B12345678,0,1,Front door,", sms.getText());
        assertEquals("Front door", stored("security_accessory").get(0).get("accessory_name"));
        assertTrue(screenTexts(page.getView()).contains("Accessory Security (1)"));
    }
}
