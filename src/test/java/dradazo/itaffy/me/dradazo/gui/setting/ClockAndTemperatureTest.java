package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.fragment.ManageFragment;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.gui.view.RangeSeekBar;

/** Device Setting page → Alarm Clock Setting (4 clocks) and Temperature Setting: kept in the device, no SMS. */
public class ClockAndTemperatureTest extends AppTest {

    @Test
    public void secondAlarmClockOnAt0645OnWeekdays() {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        main.viewPager.setCurrentItem(2);
        clickText(page(main, ManageFragment.class).getView(), "Alarm Clock Setting");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        View screen = open(AlarmClockActivity.class).getWindow().getDecorView();
        assertTrue(screenTexts(screen).containsAll(Arrays.asList("Edit Alarm(2)", "Time: 00:00", "Mode: Every day")));

        toggle(screen, "Alarm Clock");
        clickText(screen, "Time: 00:00");
        ((TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateTime(6, 45);
        answer(BUTTON_POSITIVE);
        clickText(screen, "Mode: Every day");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle(10);
        assertTrue(screenTexts(screen).containsAll(Arrays.asList("Time: 06:45", "Mode: Weekdays")));
        Map<?, ?> clock = (Map<?, ?>) ((List<?>) device().get("alarm_clock_setting")).get(1);
        assertEquals(true, clock.get("alarm_clock_on"));
        assertEquals("06:45", clock.get("alarm_clock_time"));
        assertEquals("2", clock.get("alarm_clock_mode"));
        assertNull(nextSms());
    }

    @Test
    public void draggingTheLowThumbTo0KeepsTheRange() {
        storePanel("5550001", "123456");
        View screen = Robolectric.buildActivity(TemperatureActivity.class).setup().get().getWindow().getDecorView();
        idle(100);
        assertTrue(screenTexts(screen).containsAll(Arrays.asList("-20", "-4", "60", "140")));

        View bar = first(screen, v -> v instanceof RangeSeekBar);
        float y = bar.getHeight() / 2f;
        float from = 16 * bar.getResources().getDisplayMetrics().density; // the low thumb at -20
        float to = from + (bar.getWidth() - 2 * from) / 4;                 // a quarter of -20..60
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, y, 0));
        assertTrue(screenTexts(screen).containsAll(Arrays.asList("0", "32", "60", "140")));
        assertEquals(0.0, device().get("temperature_min"));
        assertEquals(60.0, device().get("temperature_max"));
        assertNull(nextSms());
    }
}
