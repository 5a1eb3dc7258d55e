package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.MainActivity;

/**
 * The screens started directly with the extras their code reads: SIM balance, SMS forward, siren mode,
 * a smart switch following the Alarm / Arm-Disarm, Switch Sept → Switch Send.
 */
public class StartedDirectlyTest extends AppTest {

    @Before
    public void panelWithSirenSwitchAndSensors() {
        storePanel("5550001", "123456");
        keep("siren_accessory", asList(map("accessory_din_id", "7ABCDEFGHIJ", "accessory_name", "Hall siren")),
                "switch_accessory", asList(map("accessory_din_id", "3ABCDEFGHIJ", "accessory_name", "Lamp",
                        "switch_follow_alarm", "0", "switch_follow_arm", "0", "switch_follow_disarm", "0")),
                "security_accessory", asList(map("accessory_din_id", "105BBBBBBBB", "accessory_name", "Kitchen smoke"),
                        map("accessory_din_id", "150AAAAAAAA", "accessory_name", "Front door")));
    }

    private static <T extends Activity> T screen(Class<T> kind, Intent extras) {
        return Robolectric.buildActivity(kind, extras).setup().get();
    }

    private static Intent lamp() {
        return new Intent().putExtra("accessory_din_id", "3ABCDEFGHIJ");
    }

    private static String send() throws Exception {
        String sms = nextSms().getText();
        finishSend(Activity.RESULT_OK);
        return sms;
    }

    private Map<?, ?> firstOf(String list) {
        return (Map<?, ?>) ((List<?>) device().get(list)).get(0);
    }

    /** Taps the button with this label on the row showing rowText. */
    private static void press(View root, String rowText, String label) {
        View row = find(root, rowText);
        while (find(row, label) == null) row = (View) row.getParent();
        clickText(row, label);
    }

    @Test
    public void simBalanceQueryIsSentAndTheReplyShownOnThePageBelow() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        SimCardBalanceActivity sim = screen(SimCardBalanceActivity.class, new Intent());
        sim.textView1.setText("1414");
        sim.dbf.nextBut.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sim.textView2.setText("BAL");
        sim.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertTrue(sim.isFinishing());
        main.resume();
        assertEquals("balance=1414,BAL", send());
        receiveSms("+445550001", "Balance 12.50 EUR");
        assertEquals("Balance 12.50 EUR", dialogMessage());
    }

    @Test
    public void smsForwardNumberIsSentAndKept() {
        SmsForwardActivity forward = screen(SmsForwardActivity.class, new Intent());
        forward.textView1.setText("0611223344");
        forward.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("760611223344#", nextSms().getText());
        assertTrue(forward.isFinishing());
        forward = screen(SmsForwardActivity.class, new Intent());
        assertEquals("0611223344", forward.textView1.getText().toString());
    }

    @Test
    public void sirenArmRemindTimeAndVolumeAreSentAndKept() {
        SirenModeSettingActivity siren = screen(SirenModeSettingActivity.class, new Intent().putExtra("index", 0));
        View root = siren.getWindow().getDecorView();
        toggle(root, "Arm Remind");
        clickText(root, "Siren Time");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        clickText(root, "Siren Alarm Volume");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
        idle(10);
        assertTrue(screenTexts(root).containsAll(asList("3", "Twinkle", "Off", "0", "10")));
        siren.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("SIREN=ABCDEFGHIJ,0,0,1,3,2,2,0,0,10", nextSms().getText());
        assertEquals(2.0, firstOf("siren_accessory").get("siren_time"));
        assertEquals(10.0, firstOf("siren_accessory").get("siren_alarm_volume"));
        root = screen(SirenModeSettingActivity.class, new Intent().putExtra("index", 0)).getWindow().getDecorView();
        assertTrue(screenTexts(root).containsAll(asList("3", "10")));
    }

    @Test
    public void switchOnWhenTheAlarmGoesOff() {
        SwitchAlarmActivity alarm = screen(SwitchAlarmActivity.class, lamp());
        press(alarm.getWindow().getDecorView(), "Alarm", "ON");
        alarm.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("AISW=ABCDEFGHIJ,1,0,1,611", nextSms().getText());
        assertEquals("1", firstOf("switch_accessory").get("switch_follow_alarm"));
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void armAndDisarmNeverHoldTheSameStateAndBackAsksToSave() throws Exception {
        SwitchARMActivity arm = screen(SwitchARMActivity.class, lamp());
        View root = arm.getWindow().getDecorView();
        press(root, "Arm", "ON");
        press(root, "Disarm", "ON");
        press(root, "Arm", "OFF");
        arm.dbf.preBut.performClick();
        assertEquals("Save Setting?", dialogMessage());
        answer(BUTTON_POSITIVE);
        assertEquals("AISW=ABCDEFGHIJ,1,0,1,*310*511", send());
        assertEquals("2", firstOf("switch_accessory").get("switch_follow_arm"));
        assertEquals("1", firstOf("switch_accessory").get("switch_follow_disarm"));

        SwitchAlarmActivity alarm = screen(SwitchAlarmActivity.class, lamp());
        press(alarm.getWindow().getDecorView(), "Alarm", "OFF");
        alarm.dbf.preBut.performClick();
        answer(BUTTON_NEGATIVE);
        assertTrue(alarm.isFinishing());
        assertEquals("0", firstOf("switch_accessory").get("switch_follow_alarm"));
    }

    /** Switch Sept's row, the switch on, the check row if given, saved: the SMS sent. */
    private String follow(SwitchSeptActivity sept, String row, String check) throws Exception {
        clickText(sept.getWindow().getDecorView(), row);
        SwitchSendActivity send = open(SwitchSendActivity.class);
        toggle(send.getWindow().getDecorView(), "Lamp");
        if (check != null) clickText(send.getWindow().getDecorView(), check);
        send.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertTrue(send.isFinishing());
        return send();
    }

    private static SwitchSeptActivity sept() {
        return screen(SwitchSeptActivity.class, lamp().putExtra("accessory_id", "lamp-1").putExtra("switchname", "Lamp"));
    }

    @Test
    public void switchFollowingASmokeSensorNamesTheSensor() throws Exception {
        assertEquals("AISW=ABCDEFGHIJ,1,0,2,1000,4,10,05BBBBBBBB", follow(sept(), "Kitchen smoke", null));
    }

    @Test
    public void switchFollowsTheAlarmADoorClosingOrNothing() throws Exception {
        SwitchSeptActivity sept = sept();
        assertEquals("AISW=ABCDEFGHIJ,1,0,2,0001,2", follow(sept, "Follow Alarm", null));
        assertEquals("AISW=ABCDEFGHIJ,1,0,2,1000,4,9,50AAAAAAAA", follow(sept, "Front door", "Door Close"));
        clickText(sept.getWindow().getDecorView(), "Cancel Follow");
        assertEquals("AISW=ABCDEFGHIJ,1,0,2,0000,1", nextSms().getText());
        assertTrue(sept.isFinishing());
    }
}
