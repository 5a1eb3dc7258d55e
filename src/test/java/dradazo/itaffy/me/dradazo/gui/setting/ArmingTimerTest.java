package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.fragment.ManageFragment;
import dradazo.itaffy.me.dradazo.gui.MainActivity;

/** General Setting → Arming Timer: six timers (Arm, Home Arm, Disarm), on 5<i><m><HHMM>#, off 5<i>#. */
public class ArmingTimerTest extends AppTest {

    private static void setTime(int hour, int minute) {
        ((TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateTime(hour, minute);
        answer(BUTTON_POSITIVE);
    }

    private Map<?, ?> timer(int index) {
        return (Map<?, ?>) ((List<?>) device().get("arming_timer")).get(index);
    }

    @Test
    public void firstArmTimerOnAt2230ThenOff() throws Exception {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        main.viewPager.setCurrentItem(2);
        clickText(page(main, ManageFragment.class).getView(), "General Setting");
        clickText(open(GeneralSettingActivity.class).getWindow().getDecorView(), "Arming Timer");
        View screen = open(ArmingTimerActivity.class).getWindow().getDecorView();
        assertTrue(screenTexts(screen).containsAll(Arrays.asList("Arm", "Home Arm", "Disarm", "00:00", "08:00")));

        toggle(screen, "00:00");
        answer(BUTTON_POSITIVE);
        assertEquals("5110000#", nextSms().getText());
        finishSend(Activity.RESULT_OK);
        clickText(screen, "00:00");
        setTime(22, 30);
        answer(BUTTON_POSITIVE);
        assertEquals("5112230#", nextSms().getText());
        finishSend(Activity.RESULT_OK);
        toggle(screen, "22:30");
        answer(BUTTON_POSITIVE);
        assertEquals("51#", nextSms().getText());
        assertEquals("22:30", timer(0).get("arming_time"));
        assertEquals(false, timer(0).get("arming_time_on"));
    }

    @Test
    public void offTimerKeepsItsTimeSilentlyNoRevertsAndDisarmSendsMode3() {
        storePanel("5550001", "123456");
        List<Map<String, Object>> timers = new ArrayList<Map<String, Object>>();
        for (int i = 1; i <= 6; i++) timers.add(map("arming_time", "0" + i + ":00", "arming_time_on", false));
        keep("arming_timer", timers);
        View screen = Robolectric.buildActivity(ArmingTimerActivity.class).setup().get().getWindow().getDecorView();

        clickText(screen, "02:00");
        setTime(7, 15);
        assertEquals("07:15", timer(1).get("arming_time"));
        CompoundButton second = toggle(screen, "07:15");
        assertTrue(second.isChecked());
        answer(BUTTON_NEGATIVE);
        assertFalse(second.isChecked());
        assertNull(nextSms());

        toggle(screen, "05:00");
        answer(BUTTON_POSITIVE);
        assertEquals("5530500#", nextSms().getText());
        assertEquals(true, timer(4).get("arming_time_on"));
    }
}
