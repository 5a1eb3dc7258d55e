package dradazo.itaffy.me.dradazo.gui.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import dradazo.itaffy.me.dradazo.fragment.ManageFragment;

/** An accessory added by scanning its QR code (the stand-in's code is the din itself). */
public class ScanAddTest extends AccessoryTest {

    @Test
    public void scannedSensorIsNamedSentAndSaved() {
        storePanel(PHONE, "123456");
        ManageFragment page = deviceSetting();
        page.dbf.nextBut.performClick();
        pick("Scan QR Code or Bar Code");
        scanCode("00B12345678");
        EditAccessoryActivity edit = open(EditAccessoryActivity.class);
        assertTrue(screenTexts(edit.getWindow().getDecorView()).contains("You are adding Door Window Sensor"));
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

    @Test
    public void listScreenRefusesIllegalUnknownAndPresentCodes() {
        storePanel(PHONE, "123456");
        addAccessory("security_accessory", "00B12345678", "Front door");
        tapRow(deviceSetting().getView(), "Accessory Security (1)");
        ListSecurityActivity list = open(ListSecurityActivity.class);
        String[] codes = {"12", "0ZZ12345678", "", "{\"id\":12}", "00B12345678"};
        String[] alerts = {"Illegal ID", "Illegal ID", "Illegal ID", "Illegal ID", "This accessory ofDoor Window Sensoralready exists and was named as"
                + "Front doorPlease visit or modify it from the Accessory menu"};
        for (int i = 0; i < codes.length; i++) {
            list.dbf.nextBut.performClick();
            pick("Scan QR Code or Bar Code");
            scanCode(codes[i]);
            assertEquals(alerts[i], alertText());
        }
        assertFalse(screenOpened());
    }

    @Test
    public void userMayAddOnlySwitchesAndCameras() {
        storePanel(PHONE, "1234");
        ManageFragment page = deviceSetting();
        String[] codes = {"00B12345678", "315ABCDEF01", "21F00000001"};
        String[] names = {null, "Lamp", "Garden"};
        for (int i = 0; i < codes.length; i++) {
            page.dbf.nextBut.performClick();
            pick("Scan QR Code or Bar Code");
            scanCode(codes[i]);
            if (names[i] == null) {
                assertEquals("You do not have permission to add this accessory", alertText());
                continue;
            }
            EditAccessoryActivity edit = open(EditAccessoryActivity.class);
            typeIn(edit, names[i]);
            edit.dbf.nextBut.performClick();
            if (i == 1) confirm();
            assertTrue(edit.isFinishing()); // the camera without "Send commands": kept on the phone only
        }
        assertEquals("AINFO=1,3,15ABCDEF01,,,Lamp", smsOut().getText());
        assertEquals("Garden", stored("camera_accessory").get(0).get("accessory_name"));
    }

    @Test
    public void nameIsRequiredAndAtMost33Characters() {
        storePanel(PHONE, "123456");
        deviceSetting().dbf.nextBut.performClick();
        pick("Scan QR Code or Bar Code");
        scanCode("102AAAAAAAA");
        EditAccessoryActivity edit = open(EditAccessoryActivity.class);
        edit.dbf.nextBut.performClick();
        assertFalse(latestDialog().isShowing());
        typeIn(edit, "0123456789012345678901234567890123");
        edit.dbf.nextBut.performClick();
        assertEquals("Up to 33 characters", alertText());
        typeIn(edit, "Hall remote");
        edit.dbf.nextBut.performClick();
        confirm();
        assertEquals("AINFO=1,1,02AAAAAAAA,,,Hall remote", smsOut().getText());
        assertEquals("Hall remote", stored("remote_accessory").get(0).get("accessory_name"));
    }
}
