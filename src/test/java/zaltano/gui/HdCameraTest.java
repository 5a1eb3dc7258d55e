package zaltano.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.hichip.content.HiChipDefines;
import com.hichip.control.HiCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

import config.AppConstants;
import dradazo.itaffy.me.dradazo.gui.accessory.HDListIPCActivity;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.Crypto;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** The HD (HiChip) camera's live view, opened from the HD camera list. */
public class HdCameraTest extends CameraTest {

    ActivityController<HDListIPCActivity> list;

    /** The admin's panel with one HD camera of uid pid whose stored password is given; the HD camera list shown. */
    private void listWith(String pid, String password) throws Exception {
        Map<String, Object> panel = storePanel("5550001", "123456");
        JSONObject json = new JSONObject().put("pid", pid).put("user", "admin").put("password", password)
                .put("shake", true).put("listen", true).put("talk", true);
        Map<String, Object> cam = new HashMap<String, Object>();
        cam.put("accessory_id", "hd-1");
        cam.put("accessory_name", "Yard cam");
        cam.put("hd_camera_accessory", Crypto.encrypt(json.toString(), AppConstants.localCameraKey));
        panel.put("hd_camera_accessory", new ArrayList<Object>(Arrays.asList(cam)));
        DeviceUtils.saveDevice(new DataCache(app()), panel);
        list = Robolectric.buildActivity(HDListIPCActivity.class).setup();
    }

    /** Taps the camera in the list; the live view plays once the first frame is kept and the settings are read. */
    private HDIPCMainActivity tapCamera(String pid) {
        HiCamera.device(pid).commands.clear();
        clickText(list.get().getWindow().getDecorView(), "Yard cam");
        final HDIPCMainActivity hd = open(HDIPCMainActivity.class);
        poll("live view", () -> !hd.isInitTakePicture && HiCamera.device(pid).commands.contains(HiChipDefines.HI_P2P_GET_MD_PARAM)
                && hd.findViewById(R.id.feature_view).isShown());
        return hd;
    }

    private HDIPCMainActivity live(String pid) throws Exception {
        listWith(pid, "admin");
        return tapCamera(pid);
    }

    private JSONObject storedJson() throws Exception {
        return new JSONObject(Crypto.decrypt((String) stored(app(), "hd_camera_accessory").get("hd_camera_accessory"),
                AppConstants.localCameraKey));
    }

    private void setting(HDIPCMainActivity hd, String cell) {
        hd.findViewById(R.id.nav_bar_right_btn).performClick();
        clickText(hd.settingView, cell);
        idle(10);
    }

    @Test
    public void liveViewMovesListensTalksAndSnaps() throws Exception {
        HiCamera.Device cam = HiCamera.device("HD-LIVE");
        HDIPCMainActivity hd = live("HD-LIVE");
        assertTrue(new File((String) stored(app(), "hd_camera_accessory").get(Constants.ipcImageKey)).isFile());

        clickText(hd.getWindow().getDecorView(), "Move");
        hd.findViewById(R.id.up_btn).performClick();
        poll("moved up", () -> cam.ptz == HiChipDefines.HI_P2P_PTZ_CTRL_UP);
        swipe(hd.findViewById(R.id.ipc_glview), 50, 100, 260, 100);
        poll("moved left", () -> cam.ptz == HiChipDefines.HI_P2P_PTZ_CTRL_LEFT);

        hd.findViewById(R.id.back_to_feature_btn).performClick();
        clickText(hd.getWindow().getDecorView(), "Sound Off");
        assertTrue(cam.listening);
        View talk = hd.findViewById(R.id.talk_btn);
        touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(cam.talking);
        touch(talk, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(cam.talking);

        clickText(hd.getWindow().getDecorView(), "Snapshot");
        idle(10);
        assertEquals("Save the photo successfully", alertText());
        File dir = new File((String) stored(app(), "hd_camera_accessory").get(Constants.ipcImageKey)).getParentFile().getParentFile();
        assertEquals(1, dir.list((d, name) -> name.startsWith("hd-1_")).length);

        hd.findViewById(R.id.nav_bar_left_btn).performClick();
        list.pause().resume();
        assertTrue(screenTexts(list.get().getWindow().getDecorView())
                .contains("LastOpen:" + stored(app(), "hd_camera_accessory").get(Constants.ipcUpdateTimeKey)));
    }

    @Test
    public void settingsReachTheCamera() throws Exception {
        HiCamera.Device cam = HiCamera.device("HD-SET");
        cam.addr = "192.168.1.20";
        HDIPCMainActivity hd = live("HD-SET");

        setting(hd, "Camera ID");
        assertEquals("HD-SET", alertText());
        setting(hd, "Camera IP");
        assertEquals("192.168.1.20", alertText());

        hd.findViewById(R.id.nav_bar_right_btn).performClick();
        ((ToggleButton) hd.settingView.findViewById(R.id.horizontal_flip_btn)).performClick();
        poll("mirrored", () -> cam.mirror == 1);
        ((ToggleButton) hd.settingView.findViewById(R.id.motion_detect_btn)).performClick();
        poll("motion armed", () -> cam.mdEnable == 1);

        cam.records.add(new HiChipDefines.HI_P2P_FILE_INFO("rec1.h264", "2024-05-01 08:30:00", 2048));
        cam.records.add(new HiChipDefines.HI_P2P_FILE_INFO("rec2.h264", "2024-05-02 09:00:00", 4096));
        setting(hd, "Play Record");
        HDRecordSearchActivity records = open(HDRecordSearchActivity.class);
        ListView rows = records.findViewById(R.id.record_list);
        poll("recordings listed", () -> rows.getAdapter().getCount() == 2);
        shadowOf(rows).populateItems();
        assertEquals(Arrays.asList("2024-05-02 09:00:00", "2024-05-01 08:30:00"), screenTexts(rows));
        records.findViewById(R.id.nav_bar_left_btn).performClick();

        setting(hd, "Format SD Card");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Are you sure format SD Card?", alertText());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        poll("formatted", () -> cam.commands.contains(HiChipDefines.HI_P2P_SET_FORMAT_SD));

        setting(hd, "Play Record");
        records = open(HDRecordSearchActivity.class);
        poll("asked again", () -> cam.commands.lastIndexOf(HiChipDefines.HI_P2P_PB_QUERY_START) > cam.commands.indexOf(HiChipDefines.HI_P2P_SET_FORMAT_SD));
        assertTrue(screenTexts(records.getWindow().getDecorView()).contains("No record"));
        records.findViewById(R.id.nav_bar_left_btn).performClick();

        setting(hd, "SYNC with phone's timezone");
        poll("timezone set", () -> alertText().startsWith("Smart camera's timezone is synchronized"));
        poll("restarted", () -> cam.commands.contains(HiChipDefines.HI_P2P_SET_REBOOT));
        assertEquals(HDIPCMainActivity.getCurrentTimeZone(), cam.timezone);
    }

    @Test
    public void wifiIsCheckedThenSent() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412)));
        HiCamera.Device cam = HiCamera.device("HD-WIFI");
        HDIPCMainActivity hd = live("HD-WIFI");
        String[][] tries = {{"secret1", "secret2", "The two passwords you entered did not match"},
                {"", "", "empty password is forbidden"}, {"secret1", "secret1", null}};
        for (String[] pwds : tries) {
            setting(hd, "Wifi Setting");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle(10);
            AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Home", ((EditText) form.findViewById(R.id.ssid_value)).getText().toString());
            ((EditText) form.findViewById(R.id.pwd_value)).setText(pwds[0]);
            ((EditText) form.findViewById(R.id.pwd_again_value)).setText(pwds[1]);
            press(form, AlertDialog.BUTTON_POSITIVE);
            if (pwds[2] != null) assertEquals(pwds[2], alertText());
        }
        poll("wifi set", () -> cam.wifiKey.equals("secret1"));
        assertEquals("Home", cam.wifiSsid);
    }

    @Test
    public void newPasswordAndModeAreStored() throws Exception {
        HiCamera.Device cam = HiCamera.device("HD-PWD");
        HDIPCMainActivity hd = live("HD-PWD");
        setting(hd, "Change Password");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(ask).getView();
        assertEquals("admin", field.getText().toString());
        field.setText("n3wpwd");
        press(ask, AlertDialog.BUTTON_POSITIVE);
        poll("screen closed", hd::isFinishing);
        assertEquals("n3wpwd", cam.password);
        assertEquals("n3wpwd", storedJson().getString("password"));

        list.pause().resume();
        HDIPCMainActivity again = tapCamera("HD-PWD");
        again.findViewById(R.id.nav_bar_right_btn).performClick();
        ((ToggleButton) again.settingView.findViewById(R.id.set_hd_btn)).performClick();
        assertTrue(again.isFinishing());
        assertEquals(1, storedJson().getInt("HDMode"));
    }

    @Test
    public void wrongPasswordIsAskedFor() throws Exception {
        HiCamera.device("HD-BAD").password = "secret";
        listWith("HD-BAD", "wrong");
        clickText(list.get().getWindow().getDecorView(), "Yard cam");
        HDIPCMainActivity hd = open(HDIPCMainActivity.class);
        poll("asked", () -> alertText().equals("Wrong camera password. Please enter the camera password."));
        assertEquals("admin", storedJson().getString("password"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("secret");
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertTrue(hd.isFinishing());
        assertEquals("secret", storedJson().getString("password"));

        list.pause().resume();
        tapCamera("HD-BAD");
    }
}
