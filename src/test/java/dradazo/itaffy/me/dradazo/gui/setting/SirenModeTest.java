package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** B11: Siren mode (started directly, as the siren's edit screen does): SIREN=<din>,<reminds>,<time>,<lights>,<volumes>. */
public class SirenModeTest extends AppTest {

    private static void choose(View screen, String row, int choice) {
        tap(screen, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        idle(10);
    }

    @Test
    public void armRemindSirenTimeAndVolumeAreSentAndKept() {
        Map<String, Object> panel = storePanel("5550001", "123456");
        Map<String, Object> siren = new HashMap<String, Object>();
        siren.put("accessory_din_id", "7ABCDEFGHIJ");
        siren.put("accessory_name", "Hall siren");
        List<Map<String, Object>> sirens = new ArrayList<Map<String, Object>>();
        sirens.add(siren);
        panel.put("siren_accessory", sirens);
        DataCache cache = new DataCache(app());
        DeviceUtils.saveDevice(cache, panel);
        Intent intent = new Intent(app(), SirenModeSettingActivity.class).putExtra("index", 0);
        SirenModeSettingActivity screen = Robolectric.buildActivity(SirenModeSettingActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();

        toggle(root, "Arm Remind");
        choose(root, "Siren Time", 2);
        choose(root, "Siren Alarm Volume", 10);
        assertTrue(screenTexts(root).containsAll(Arrays.asList("3", "Twinkle", "Off", "0", "10")));
        screen.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("SIREN=ABCDEFGHIJ,0,0,1,3,2,2,0,0,10", sentSms().getText());
        Map<?, ?> kept = (Map<?, ?>) ((List<?>) DeviceUtils.getCurrentDeviceMap(cache).get("siren_accessory")).get(0);
        assertEquals(1.0, kept.get("siren_arm_remind"));
        assertEquals(2.0, kept.get("siren_time"));
        assertEquals(10.0, kept.get("siren_alarm_volume"));
        assertTrue(screen.isFinishing());
        root = Robolectric.buildActivity(SirenModeSettingActivity.class, intent).setup().get().getWindow().getDecorView();
        assertTrue(screenTexts(root).containsAll(Arrays.asList("3", "10")));
    }
}
