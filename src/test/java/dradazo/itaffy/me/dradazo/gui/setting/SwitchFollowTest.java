package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** B11: a smart switch follows the Alarm / the Arm and Disarm (started directly, as the switch's edit screen does). */
public class SwitchFollowTest extends AppTest {

    @Before
    public void lampOnThePanel() {
        Map<String, Object> panel = storePanel("5550001", "123456");
        Map<String, Object> lamp = new HashMap<String, Object>();
        lamp.put("accessory_din_id", "3ABCDEFGHIJ");
        lamp.put("accessory_name", "Lamp");
        lamp.put("switch_follow_alarm", "0");
        lamp.put("switch_follow_arm", "0");
        lamp.put("switch_follow_disarm", "0");
        List<Map<String, Object>> switches = new ArrayList<Map<String, Object>>();
        switches.add(lamp);
        panel.put("switch_accessory", switches);
        DeviceUtils.saveDevice(new DataCache(app()), panel);
    }

    private <T extends BaseListActivity> T lampScreen(Class<T> screen) {
        Intent intent = new Intent(app(), screen).putExtra("accessory_din_id", "3ABCDEFGHIJ");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Map<?, ?> lamp() {
        return (Map<?, ?>) ((List<?>) DeviceUtils.getCurrentDeviceMap(new DataCache(app())).get("switch_accessory")).get(0);
    }

    /** Taps the button with this label on the row showing rowText. */
    private static void press(View root, String rowText, String label) {
        View row = find(root, rowText);
        while (find(row, label) == null) row = (View) row.getParent();
        tap(row, label);
    }

    @Test
    public void switchOnWhenTheAlarmGoesOff() {
        SwitchAlarmActivity screen = lampScreen(SwitchAlarmActivity.class);
        press(screen.getWindow().getDecorView(), "Alarm", "ON");
        screen.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("AISW=ABCDEFGHIJ,1,0,1,611", sentSms().getText());
        assertEquals("1", lamp().get("switch_follow_alarm"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void armAndDisarmNeverHoldTheSameStateAndBackAsksToSave() throws Exception {
        SwitchARMActivity screen = lampScreen(SwitchARMActivity.class);
        View root = screen.getWindow().getDecorView();
        press(root, "Arm", "ON");
        press(root, "Disarm", "ON");
        press(root, "Arm", "OFF");
        screen.dbf.preBut.performClick();
        assertEquals("Save Setting?", dialogMessage());
        answer(BUTTON_POSITIVE);
        assertEquals("AISW=ABCDEFGHIJ,1,0,1,*310*511", sentSms().getText());
        assertEquals("2", lamp().get("switch_follow_arm"));
        assertEquals("1", lamp().get("switch_follow_disarm"));
        completeSend(Activity.RESULT_OK);

        SwitchAlarmActivity alarm = lampScreen(SwitchAlarmActivity.class);
        press(alarm.getWindow().getDecorView(), "Alarm", "OFF");
        alarm.dbf.preBut.performClick();
        answer(BUTTON_NEGATIVE);
        assertTrue(alarm.isFinishing());
        assertEquals("0", lamp().get("switch_follow_alarm"));
    }
}
