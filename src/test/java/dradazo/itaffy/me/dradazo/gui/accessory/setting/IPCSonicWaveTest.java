package dradazo.itaffy.me.dradazo.gui.accessory.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowWifiInfo;

import dradazo.itaffy.me.dradazo.gui.accessory.AccessoryTest;
import dradazo.itaffy.me.dradazo.gui.accessory.EditAccessoryActivity;
import voice.encoder.DataEncoder;

/** The Wi-Fi of a new camera set up by sonic wave, from its add screen. */
public class IPCSonicWaveTest extends AccessoryTest {

    private final AtomicInteger played = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, audio, format) -> played.addAndGet(audio.length);

    @After
    public void quiet() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    @Test
    public void cameraWithSonicWaveHearsTheWifi() {
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HomeNet");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        ShadowAudioTrack.addAudioDataListener(speaker);
        storePanel(PHONE, "123456");
        deviceSetting().dbf.nextBut.performClick();
        pick("Scan QR Code or Bar Code");
        scanCode("{\"id\":\"21F00000001\",\"key\":\"CAM1:pwd1\",\"ipc\":\"hsl\",\"t\":\"19\"}"); // move, monitor, wave
        tapRow(open(EditAccessoryActivity.class), "Sonic Wave");
        IPCSonicWave sonic = open(IPCSonicWave.class);
        assertTrue(screenTexts(sonic.getWindow().getDecorView()).contains("HomeNet"));
        typeIn(sonic, null, "secret1");
        tapRow(sonic, "play");
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        int tones = 2 + 2 * DataEncoder.encodeSSIDWiFi("HomeNet", "secret1").length; // 50 ms each, 16-bit at 44.1 kHz
        poll("the app did not get there", () -> played.get() == tones * 2205 * 2);
    }
}
