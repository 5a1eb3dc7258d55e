package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** B9: Device Setting page → Alarm Clock Setting (4 clocks) and Temperature Setting: kept in the device, no SMS. */
public class ClockAndTemperatureTest extends AppTest {

    private Map<?, ?> device() {
        return DeviceUtils.getCurrentDeviceMap(new DataCache(app()));
    }

    @Test
    public void secondAlarmClockOnAt0645OnWeekdays() {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        main.viewPager.setCurrentItem(2);
        tap(page(main, ManageFragment.class).getView(), "Alarm Clock Setting");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        View screen = open(AlarmClockActivity.class).getWindow().getDecorView();
        assertTrue(screenTexts(screen).containsAll(Arrays.asList("Edit Alarm(2)", "Time: 00:00", "Mode: Every day")));

        toggle(screen, "Alarm Clock");
        tap(screen, "Time: 00:00");
        ((TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateTime(6, 45);
        answer(BUTTON_POSITIVE);
        tap(screen, "Mode: Every day");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle(10);
        assertTrue(screenTexts(screen).containsAll(Arrays.asList("Time: 06:45", "Mode: Weekdays")));
        Map<?, ?> clock = (Map<?, ?>) ((List<?>) device().get("alarm_clock_setting")).get(1);
        assertEquals(true, clock.get("alarm_clock_on"));
        assertEquals("06:45", clock.get("alarm_clock_time"));
        assertEquals("2", clock.get("alarm_clock_mode"));
        assertNull(sentSms());
    }

    @Test
    public void draggingTheLowThumbTo0KeepsTheRange() {
        storePanel("5550001", "123456");
        View screen = Robolectric.buildActivity(TemperatureActivity.class).setup().get().getWindow().getDecorView();
        idle(100);
        assertTrue(screenTexts(screen).containsAll(Arrays.asList("-20", "-4", "60", "140")));

        RangeSeekBar<?> bar = seekBar(screen);
        float padding = 16 * bar.getResources().getDisplayMetrics().density;
        float zero = padding + (bar.getWidth() - 2 * padding) / 4;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, padding, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, zero, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, zero, bar.getHeight() / 2f, 0));
        assertTrue(screenTexts(screen).containsAll(Arrays.asList("0", "32", "60", "140")));
        assertEquals(0.0, device().get("temperature_min"));
        assertEquals(60.0, device().get("temperature_max"));
        assertNull(sentSms());
    }

    private static RangeSeekBar<?> seekBar(View view) {
        if (view instanceof RangeSeekBar) return (RangeSeekBar<?>) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RangeSeekBar<?> found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
