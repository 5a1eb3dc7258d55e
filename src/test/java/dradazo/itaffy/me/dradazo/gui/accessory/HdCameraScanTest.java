package dradazo.itaffy.me.dradazo.gui.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import config.AppConstants;
import dradazo.itaffy.me.dradazo.util.ApiClient;
import dradazo.itaffy.me.dradazo.util.Crypto;

/** An HD camera's "!" code looked up at the vendor's scan service (stubs/server/VendorServer.java). */
public class HdCameraScanTest extends AccessoryTest {

    private Process server;
    private final String defaultUrl = AppConstants.scanBaseUrl;

    @Before
    public void vendorServer() throws Exception {
        File settings = File.createTempFile("vendor", ".json");
        Files.writeString(settings.toPath(), "{\"scanKey\":\"" + AppConstants.scanResultKey + "\",\"cameras\":{\"!HD0001\":"
                + "{\"id\":\"!HD0001\",\"pid\":\"HICA-000001-XYZAB\",\"user\":\"admin\",\"ap\":true}}}");
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/VendorServer.java", String.valueOf(port), settings.getPath()).inheritIO().start();
        for (int i = 0; i < 300; i++) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                break;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        useScanService("http://127.0.0.1:" + port);
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        useScanService(defaultUrl);
    }

    // the setting is read once, when the app makes its ApiClient
    private static void useScanService(String url) throws Exception {
        AppConstants.scanBaseUrl = url;
        Field instance = ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ApiClient.initialize();
    }

    @Test
    public void scannedHdCameraIsFetchedNamedAndKept() throws Exception {
        storePanel(PHONE, "123456");
        deviceSetting().dbf.nextBut.performClick();
        pick("Scan QR Code or Bar Code");
        scanCode("!HD0001");
        poll("the app did not get there", this::screenOpened);
        EditAccessoryActivity edit = open(EditAccessoryActivity.class);
        assertTrue(screenTexts(edit.getWindow().getDecorView()).contains("You are adding HD Camera"));
        typeIn(edit, "Porch");
        edit.dbf.nextBut.performClick();
        idle(12_500);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        Map<String, Object> camera = stored("hd_camera_accessory").get(0);
        assertEquals("Porch", camera.get("accessory_name"));
        assertEquals("!HD0001", camera.get("accessory_id"));
        String json = Crypto.decrypt((String) camera.get("hd_camera_accessory"), AppConstants.localCameraKey);
        assertEquals("HICA-000001-XYZAB", new JSONObject(json).getString("pid"));
    }

    @Test
    public void unknownCodeIsIllegalAndAKnownCameraIsNotAddedTwice() {
        storePanel(PHONE, "123456");
        addAccessory("hd_camera_accessory", "!HD0001", "Porch");
        tapRow(deviceSetting().getView(), "HD Camera (1)");
        HDListIPCActivity list = open(HDListIPCActivity.class);
        list.dbf.nextBut.performClick();
        pick("Scan QR Code or Bar Code");
        scanCode("!NOPE");
        poll("the app did not get there", () -> "Illegal ID".equals(alertText()));
        list.dbf.nextBut.performClick();
        pick("Scan QR Code or Bar Code");
        scanCode("!HD0001");
        assertEquals("This accessory ofHD Cameraalready exists and was named asPorch"
                + "Please visit or modify it from the Accessory menu", alertText());
    }
}
