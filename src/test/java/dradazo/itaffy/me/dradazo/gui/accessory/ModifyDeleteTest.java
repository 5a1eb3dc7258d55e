package dradazo.itaffy.me.dradazo.gui.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import config.AppConstants;
import dradazo.itaffy.me.dradazo.gui.setting.SirenModeSettingActivity;
import dradazo.itaffy.me.dradazo.util.Crypto;

/** Modify and delete each kind of accessory from its list; the siren setting; the user's local deletes. */
public class ModifyDeleteTest extends AccessoryTest {

    @Test
    public void sensorModeRemindAndDelayAreSentThenItIsDeleted() {
        storePanel(PHONE, "123456");
        addAccessory("security_accessory", "00B12345678", "Front door");
        addAccessory("camera_accessory", "21F00000001", "Garden", "accessory_link_din_id", "00B12345678");
        tapRow(deviceSetting().getView(), "Accessory Security (1)");
        ListSecurityActivity list = open(ListSecurityActivity.class);
        tapRow(list, "Front door");
        pick("Modify This Accessory");
        EditAccessoryActivity edit = open(EditAccessoryActivity.class);
        View screen = edit.getWindow().getDecorView();
        assertNotNull(shown(screen, "Door Window Sensor, ID:00B12345678"));
        tapRow(screen, "Trigger Mode");
        pick("24 Hours");
        tapNear(screen, "Remind", "OFF");
        tapNear(screen, "Delay", "OFF");
        edit.dbf.nextBut.performClick();
        confirm();
        assertEquals("AINFO=1,0,0B12345678,1,2,Front door.", smsOut().getText());
        Map<String, Object> sensor = stored("security_accessory").get(0);
        assertEquals("2", sensor.get("accessory_mode_index"));
        assertEquals(true, sensor.get("accessory_remind"));
        assertEquals(true, sensor.get("accessory_delay"));

        tapRow(list, "Front door");
        pick("Delete This Accessory");
        confirm();
        assertEquals("AINFO=2,0,0B12345678", smsOut().getText());
        assertTrue(stored("security_accessory").isEmpty());
        assertEquals("", stored("camera_accessory").get(0).get("accessory_link_din_id"));
        assertNotNull(shown(list.getWindow().getDecorView(), "No Data"));
    }

    @Test
    public void sirenIsRenamedOpensItsSettingAndIsDeleted() {
        storePanel(PHONE, "123456");
        addAccessory("siren_accessory", "41400000001", "Yard siren");
        tapRow(deviceSetting().getView(), "Siren (1)");
        ListSirenActivity list = open(ListSirenActivity.class);
        tapRow(list, "Yard siren");
        pick("Modify This Accessory");
        EditAccessoryActivity edit = open(EditAccessoryActivity.class);
        typeIn(edit, "Back siren");
        edit.dbf.nextBut.performClick();
        confirm();
        assertEquals("AINFO=1,4,1400000001,,,Back siren", smsOut().getText());
        assertEquals("Back siren", stored("siren_accessory").get(0).get("accessory_name"));

        tapRow(list, "Back siren");
        pick("Modify This Accessory");
        edit = open(EditAccessoryActivity.class);
        tapRow(edit, "Siren Setting");
        assertEquals(0, open(SirenModeSettingActivity.class).getIntent().getIntExtra("index", -1));
        assertTrue(edit.isFinishing());

        tapRow(list, "Back siren");
        pick("Delete This Accessory");
        confirm();
        assertEquals("AINFO=2,4,1400000001", smsOut().getText());
        assertTrue(stored("siren_accessory").isEmpty());
    }

    @Test
    public void cameraIsLinkedToASensor() {
        storePanel(PHONE, "123456");
        addAccessory("security_accessory", "00B12345678", "Front door");
        addAccessory("camera_accessory", "21F00000001", "Garden", "accessory_link_din_id", "00B99999999"); // a sensor since deleted
        tapRow(deviceSetting().getView(), "IP Camera (1)");
        longPress(open(ListIPCActivity.class), "Garden");
        pick("Modify This Accessory");
        EditAccessoryActivity edit = open(EditAccessoryActivity.class);
        assertNotNull(shown(edit.getWindow().getDecorView(), "Link to:   Empty"));
        tapRow(edit, "Link to");
        pick("Front door");
        assertNotNull(shown(edit.getWindow().getDecorView(), "Link to:   Front door"));
        edit.dbf.nextBut.performClick();
        confirm();
        assertEquals("AINFO=1,2,1F00000001,,0B12345678,Garden", smsOut().getText());
        assertEquals("00B12345678", stored("camera_accessory").get(0).get("accessory_link_din_id"));
    }

    @Test
    public void adminDeletesOfRemoteCameraAndSwitchAreSent() {
        storePanel(PHONE, "123456");
        addAccessory("remote_accessory", "10200000001", "Key fob");
        addAccessory("camera_accessory", "21F00000001", "Garden", "accessory_link_din_id", "");
        addAccessory("switch_accessory", "315ABCDEF01", "Lamp");
        String[] rows = {"RC/Keypad (1)", "IP Camera (1)", "Smart Switch (1)"};
        Class<?>[] lists = {ListRemoteActivity.class, ListIPCActivity.class, ListSwitchActivity.class};
        String[] names = {"Key fob", "Garden", "Lamp"};
        String[] sms = {"AINFO=2,1,0200000001", "AINFO=2,2,1F00000001", "AINFO=2,3,15ABCDEF01"};
        View page = deviceSetting().getView();
        for (int i = 0; i < rows.length; i++) {
            tapRow(page, rows[i]);
            @SuppressWarnings("unchecked")
            ListAccessoryActivity list = open((Class<ListAccessoryActivity>) lists[i]);
            longPress(list, names[i]);
            pick("Delete This Accessory");
            confirm();
            assertEquals(sms[i], smsOut().getText());
        }
        assertTrue(stored("remote_accessory").isEmpty() && stored("camera_accessory").isEmpty() && stored("switch_accessory").isEmpty());
    }

    @Test
    public void userDeletesCameraAndSwitchOnThePhoneOnly() {
        storePanel(PHONE, "1234");
        addAccessory("camera_accessory", "21F00000001", "Garden", "accessory_link_din_id", "");
        addAccessory("switch_accessory", "315ABCDEF01", "Lamp");
        tapRow(deviceSetting().getView(), "IP Camera (1)");
        longPress(open(ListIPCActivity.class), "Garden");
        pick("Delete This Accessory");
        tapRow(mainScreen.getWindow().getDecorView(), "Smart Switch (1)");
        longPress(open(ListSwitchActivity.class), "Lamp");
        pick("Delete This Accessory");
        assertTrue(stored("camera_accessory").isEmpty() && stored("switch_accessory").isEmpty());
        assertFalse(latestDialog().isShowing()); // no "Send commands"
        assertNotNull(shown(mainScreen.getWindow().getDecorView(), "Smart Switch (0)"));
    }

    @Test
    public void hdCameraIsRenamedAndDeletedOnThePhone() throws Exception {
        storePanel(PHONE, "123456");
        String json = "{\"id\":\"!HD0001\",\"pid\":\"HICA-000001-XYZAB\",\"user\":\"admin\",\"ap\":false}";
        addAccessory("hd_camera_accessory", "!HD0001", "Porch", "hd_camera_accessory",
                Crypto.encrypt(json, AppConstants.localCameraKey));
        tapRow(deviceSetting().getView(), "HD Camera (1)");
        HDListIPCActivity list = open(HDListIPCActivity.class);
        longPress(list, "Porch");
        pick("Modify This Accessory");
        EditAccessoryActivity edit = open(EditAccessoryActivity.class);
        assertNotNull(shown(edit.getWindow().getDecorView(), "ID:!HD0001"));
        typeIn(edit, "Front porch");
        edit.dbf.nextBut.performClick();
        Map<String, Object> camera = stored("hd_camera_accessory").get(0);
        assertEquals("Front porch", camera.get("accessory_name"));
        String kept = Crypto.decrypt((String) camera.get("hd_camera_accessory"), AppConstants.localCameraKey);
        assertEquals("HICA-000001-XYZAB", new JSONObject(kept).getString("pid"));

        longPress(list, "Front porch");
        pick("Delete This Accessory");
        assertTrue(stored("hd_camera_accessory").isEmpty());
        assertNotNull(shown(list.getWindow().getDecorView(), "No Data"));
    }
}
