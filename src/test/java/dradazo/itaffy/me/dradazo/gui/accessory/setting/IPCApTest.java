package dradazo.itaffy.me.dradazo.gui.accessory.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.hichip.control.HiCamera;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import config.AppConstants;
import dradazo.itaffy.me.dradazo.gui.accessory.AccessoryTest;
import dradazo.itaffy.me.dradazo.gui.accessory.EditAccessoryActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.HDListIPCActivity;
import dradazo.itaffy.me.dradazo.util.Crypto;

/** An HD camera in AP mode given the home Wi-Fi, from its modify screen ("AP Setting"). */
public class IPCApTest extends AccessoryTest {

    /** The phone's Wi-Fi: on network ssid, seeing the home network HomeNet. */
    private void phoneOn(String ssid) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412)));
    }

    /** The stored HD camera HICA-<number>-APMOD, modified from its list, then its "AP Setting" row. */
    private ActivityController<IPCApActivity> apSetting(String number) {
        storePanel(PHONE, "123456");
        String json = "{\"id\":\"!HD0042\",\"pid\":\"HICA-" + number + "-APMOD\",\"user\":\"admin\",\"password\":\"admin\",\"ap\":true}";
        addAccessory("hd_camera_accessory", "!HD0042", "Porch", "hd_camera_accessory", Crypto.encrypt(json, AppConstants.localCameraKey));
        tapRow(deviceSetting().getView(), "HD Camera (1)");
        longPress(open(HDListIPCActivity.class), "Porch");
        pick("Modify This Accessory");
        tapRow(open(EditAccessoryActivity.class), "AP Setting");
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(IPCApActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<IPCApActivity> ap = Robolectric.buildActivity(IPCApActivity.class, intent).setup();
        assertTrue(screenTexts(ap.get().getWindow().getDecorView()).stream().anyMatch(t -> t.contains("hotspot IPCAM-" + number + ",")));
        return ap;
    }

    /** The home network picked from the camera's Wi-Fi list, and the two passwords typed. */
    private void chooseHomeNet(String pwd, String again) {
        poll("the app did not get there", () -> latestDialog().isShowing() && "Wifi Setting".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        pick("HomeNet");
        typeIn(latestDialog().getWindow().getDecorView(), null, pwd, again);
        confirm();
    }

    @Test
    public void cameraJoinsTheHomeWifiOnceThePhoneIsOnItsHotspot() {
        phoneOn("HomeNet");
        ActivityController<IPCApActivity> ap = apSetting("000042");
        tapRow(ap.get(), "Next");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        phoneOn("IPCAM-000042");
        ap.pause().resume(); // back from the Wi-Fi settings: the camera is reached and lists its networks
        chooseHomeNet("secret1", "secret1");
        poll("the app did not get there", () -> ap.get().isFinishing());
        assertEquals("HomeNet", HiCamera.device("HICA-000042-APMOD").wifiSsid);
        assertEquals("secret1", HiCamera.device("HICA-000042-APMOD").wifiKey);
    }

    @Test
    public void waitCanBeLeftWhenTheCameraRefuses() {
        HiCamera.device("HICA-000044-APMOD").password = "changed";
        phoneOn("IPCAM-000044");
        IPCApActivity ap = apSetting("000044").get();
        tapRow(ap, "Next");
        Dialog wait = ShadowDialog.getLatestDialog();
        wait.onBackPressed();
        assertFalse(wait.isShowing());
    }

    @Test
    public void passwordsMustBeGivenAndMatch() {
        phoneOn("IPCAM-000043");
        IPCApActivity ap = apSetting("000043").get();
        tapRow(ap, "Next");
        chooseHomeNet("", "");
        assertEquals("empty password is forbidden", alertText());
        tapRow(ap, "Next");
        chooseHomeNet("secret1", "secret2");
        assertEquals("The two passwords you entered did not match", alertText());
        assertEquals("", HiCamera.device("HICA-000043-APMOD").wifiSsid);
    }
}
