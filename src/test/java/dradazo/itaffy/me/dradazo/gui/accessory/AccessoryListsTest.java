package dradazo.itaffy.me.dradazo.gui.accessory;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;

import dradazo.itaffy.me.dradazo.fragment.ManageFragment;

/** The Device Setting page counts each kind of accessory, and each row opens that kind's list. */
public class AccessoryListsTest extends AccessoryTest {

    @Test
    public void eachKindIsCountedAndListed() {
        storePanel(PHONE, "123456");
        addAccessory("security_accessory", "00B12345678", "Front door");
        addAccessory("security_accessory", "00912345670", "Hall PIR");
        addAccessory("remote_accessory", "10200000001", "Key fob");
        addAccessory("camera_accessory", "21F00000001", "Garden");
        addAccessory("hd_camera_accessory", "!HD0001", "Porch");
        addAccessory("switch_accessory", "315ABCDEF01", "Lamp");
        ManageFragment page = deviceSetting();
        String[] rows = {"Accessory Security (2)", "RC/Keypad (1)", "IP Camera (1)", "HD Camera (1)", "Smart Switch (1)", "Siren (0)"};
        Class<?>[] lists = {ListSecurityActivity.class, ListRemoteActivity.class, ListIPCActivity.class,
                HDListIPCActivity.class, ListSwitchActivity.class, ListSirenActivity.class};
        String[] shown = {"Hall PIR", "Key fob", "Garden", "Porch", "Lamp", "No Data"};
        for (int i = 0; i < rows.length; i++) {
            tapRow(page.getView(), rows[i]);
            @SuppressWarnings("unchecked")
            Activity list = open((Class<Activity>) lists[i]);
            assertNotNull(shown[i], shown(list.getWindow().getDecorView(), shown[i]));
        }
    }
}
