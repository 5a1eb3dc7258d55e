package dradazo.itaffy.me.dradazo.gui.accessory.setting;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.AccessoryTest;
import dradazo.itaffy.me.dradazo.gui.accessory.EditAccessoryActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.ListSwitchActivity;

/** The follow rules of a smart switch (security event, accessory, timer group, temperature). */
public class SwitchFollowRulesTest extends AccessoryTest {

    private EditAccessoryActivity edit;

    /** The switch "Lamp" opened for modifying from its list, then "Set Follow Rule" and the rule picked. */
    private <T extends BaseListActivity> T followRule(String rule, Class<T> screen) {
        storePanel(PHONE, "123456");
        addAccessory("security_accessory", "00B12345678", "Front door");
        addAccessory("switch_accessory", "315ABCDEF01", "Lamp");
        tapRow(deviceSetting().getView(), "Smart Switch (1)");
        tapRow(open(ListSwitchActivity.class), "Lamp");
        pick("Modify This Accessory");
        edit = open(EditAccessoryActivity.class);
        tapRow(edit, "Set Follow Rule");
        pick(rule);
        return open(screen);
    }

    private static void save(BaseListActivity screen) {
        screen.dbf.nextBut.performClick();
        confirm();
    }

    private Map<String, Object> lamp() {
        return stored("switch_accessory").get(0);
    }

    @Test
    public void followsArmOnAndAlarmOff() {
        SwitchSecurityEvent rule = followRule("Security Event", SwitchSecurityEvent.class);
        View screen = rule.getWindow().getDecorView();
        tapNear(screen, "When Arm", "ON");
        tapNear(screen, "When Alarm", "OFF");
        toggle(screen, "Reverse Switch"); // Arm's: back after 5 seconds
        tapRow(screen, "0 Seconds");
        pick("5 Seconds");
        save(rule);
        assertEquals("AISW=15ABCDEF01,1,0,1,*31101*610", smsOut().getText());
        assertEquals("01", lamp().get("switch_follow_arm_reverse_time"));
        assertEquals("1", lamp().get("switch_follow_arm"));
        assertEquals("2", lamp().get("switch_follow_alarm"));
    }

    @Test
    public void followsTheDoorSensorOpening() {
        SwitchAccessory rule = followRule("Accessory", SwitchAccessory.class);
        View screen = rule.getWindow().getDecorView();
        tapRow(screen, "Empty");
        pick("Front door");
        tapNear(screen, "When Trigger On", "ON");
        tapRow(screen, "0 Seconds");
        pick("5 Seconds");
        save(rule);
        assertEquals("AISW=15ABCD,1,0,1,710,1,0,0B12345678,3001", smsOut().getText());
        assertEquals("00B12345678", lamp().get("switch_follow_accessory_id"));
        assertEquals("01", lamp().get("switch_follow_trigger_time"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void timerGroupSwitchesOnWorkdaysAtItsTime() {
        SwitchTimer groups = followRule("Timer", SwitchTimer.class);
        tapRow(groups, "Timer Group 1");
        SwitchTimerSetting rule = open(SwitchTimerSetting.class);
        View screen = rule.getWindow().getDecorView();
        tapRow(screen, "Everyday");
        pick("Workday");
        tapNear(screen, "Enable", "OFF");
        tapNear(screen, "Switch", "ON");
        tapRow(screen, screenTexts(screen).stream().filter(t -> t.matches("\\d\\d:\\d\\d")).findFirst().get()); // the time now
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        save(rule);
        assertEquals("AISW=15ABCD,2,1,2,1,0730", smsOut().getText());
        Map<String, Object> timer = ((List<Map<String, Object>>) lamp().get("switch_follow_timer")).get(0);
        assertEquals("0730", timer.get("switch_follow_timer_time"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void followsTheTemperatureThenStops() {
        SwitchTemperature rule = followRule("Temperature", SwitchTemperature.class);
        View screen = rule.getWindow().getDecorView();
        tapNear(screen, "Enable", "OFF");
        tapNear(screen, "When Trigger", "ON"); // over the maximum
        save(rule);
        assertEquals("AISW=15ABCD,3,1,100,160,020", smsOut().getText());
        assertEquals(1.0, ((Map<String, Object>) lamp().get("switch_follow_temperature")).get("switch_follow_temperature_on"));

        tapRow(edit, "Set Follow Rule");
        pick("Temperature");
        rule = open(SwitchTemperature.class);
        tapNear(rule.getWindow().getDecorView(), "Enable", "ON");
        confirm();
        assertEquals("AISW=15ABCD,3,0", smsOut().getText());

        tapRow(edit, "Set Follow Rule"); // on, then off but not sent: it stays on
        pick("Temperature");
        rule = open(SwitchTemperature.class);
        tapNear(rule.getWindow().getDecorView(), "Enable", "OFF");
        tapNear(rule.getWindow().getDecorView(), "Enable", "ON");
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        save(rule);
        assertEquals("AISW=15ABCD,3,1,100,160,020", smsOut().getText());
        assertEquals(1.0, ((Map<String, Object>) lamp().get("switch_follow_temperature")).get("switch_follow_temperature_on"));
    }
}
