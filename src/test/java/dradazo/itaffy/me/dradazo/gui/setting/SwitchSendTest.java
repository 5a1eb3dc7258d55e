package dradazo.itaffy.me.dradazo.gui.setting;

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
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** B11: Switch Sept (started directly) → Switch Send: what a smart switch follows, AISW=<din>,1,0,2,<mode><key>[,<sensor>]. */
public class SwitchSendTest extends AppTest {

    private SwitchSeptActivity sept;

    @Before
    public void lampAndSensorsOnThePanel() {
        Map<String, Object> panel = storePanel("5550001", "123456");
        List<Map<String, Object>> sensors = new ArrayList<Map<String, Object>>();
        String[][] named = {{"105BBBBBBBB", "Kitchen smoke"}, {"150AAAAAAAA", "Front door"}};
        for (String[] sensor : named) {
            Map<String, Object> accessory = new HashMap<String, Object>();
            accessory.put("accessory_din_id", sensor[0]);
            accessory.put("accessory_name", sensor[1]);
            sensors.add(accessory);
        }
        panel.put("security_accessory", sensors);
        DeviceUtils.saveDevice(new DataCache(app()), panel);
        Intent intent = new Intent(app(), SwitchSeptActivity.class).putExtra("accessory_id", "lamp-1")
                .putExtra("accessory_din_id", "3ABCDEFGHIJ").putExtra("switchname", "Lamp");
        sept = Robolectric.buildActivity(SwitchSeptActivity.class, intent).setup().get();
    }

    /** Picks the row on Switch Sept, turns the switch on, picks the check row if given, saves; returns the SMS. */
    private String follow(String row, String check) throws Exception {
        tap(sept.getWindow().getDecorView(), row);
        SwitchSendActivity send = open(SwitchSendActivity.class);
        View screen = send.getWindow().getDecorView();
        toggle(screen, "Lamp");
        if (check != null) tap(screen, check);
        send.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertTrue(send.isFinishing());
        String sms = sentSms().getText();
        completeSend(Activity.RESULT_OK);
        return sms;
    }

    @Test
    public void followingASmokeSensorNamesTheSensor() throws Exception {
        assertEquals("AISW=ABCDEFGHIJ,1,0,2,1000,4,10,05BBBBBBBB", follow("Kitchen smoke", null));
    }

    @Test
    public void followAlarmDoorClosedAndCancel() throws Exception {
        assertEquals("AISW=ABCDEFGHIJ,1,0,2,0001,2", follow("Follow Alarm", null));
        assertEquals("AISW=ABCDEFGHIJ,1,0,2,1000,4,9,50AAAAAAAA", follow("Front door", "Door Close"));
        tap(sept.getWindow().getDecorView(), "Cancel Follow");
        assertEquals("AISW=ABCDEFGHIJ,1,0,2,0000,1", sentSms().getText());
        assertTrue(sept.isFinishing());
    }
}
