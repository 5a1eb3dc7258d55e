package dradazo.itaffy.me.dradazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import config.AppConstants;

/** After start the app asks the vendor server (the stand-in, run as its own process) for a newer version. */
public class VersionCheckTest extends AppTest {

    private Process server;

    @After
    public void stopServer() {
        if (server != null) server.destroy();
        AppConstants.versionBaseUrl = System.getProperty("matigard.versionBaseUrl");
    }

    private void serve(String settings) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File file = File.createTempFile("vendor", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), settings.getBytes(StandardCharsets.UTF_8));
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/VendorServer.java",
                String.valueOf(port), file.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; ; i++) {
            try (Socket up = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                if (i > 300) throw notYet;
                Thread.sleep(100);
            }
        }
        AppConstants.versionBaseUrl = "http://127.0.0.1:" + port + "/";
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        serve("{\"versionPath\":\"version.json\",\"status\":1,\"version\":\"9.9\",\"url\":\"http://127.0.0.1:8080/app.apk\"}");
        start(true);
        AlertDialog update = null;
        for (int i = 0; i < 150 && update == null; i++) { // the app answers on a pool thread, 3 s after the reply
            Thread.sleep(100);
            idle(100);
            update = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("no update dialog", update);
        assertEquals("Found a new version,update?", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:8080/app.apk", open.getDataString());
    }
}
