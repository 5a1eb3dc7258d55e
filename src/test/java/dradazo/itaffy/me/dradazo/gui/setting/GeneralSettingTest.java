package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.fragment.ManageFragment;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.step.Step1Activity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** B5: Device Setting page → General Setting: the panel's timings, volume, clock, language and re-initialisation. */
public class GeneralSettingTest extends AppTest {

    /** Picks a choice in the row's list, confirms it and says Yes to sending; returns the SMS sent. */
    private String pick(View screen, String row, int choice) throws Exception {
        tap(screen, row);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(choice);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(picker.isShowing());
        answer(BUTTON_POSITIVE);
        assertFalse(picker.isShowing());
        String sms = sentSms().getText();
        completeSend(Activity.RESULT_OK);
        return sms;
    }

    private Map<String, Object> device() {
        return DeviceUtils.getCurrentDeviceMap(new DataCache(app()));
    }

    @Test
    public void delayArmOf20SecondsSends0220() throws Exception {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        main.viewPager.setCurrentItem(2);
        tap(page(main, ManageFragment.class).getView(), "General Setting");
        View screen = open(GeneralSettingActivity.class).getWindow().getDecorView();
        assertEquals("30", device().get("delay_arm_time"));
        assertEquals("0220#", pick(screen, "Delay Time ARM", 2));
        assertEquals("20", device().get("delay_arm_time"));
    }

    @Test
    public void alarmDelaySirenTimeAndVolumeAreSentAndKept() throws Exception {
        storePanel("5550001", "123456");
        View screen = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("0390#", pick(screen, "Delay Time ALARM", 9));
        assertEquals("0505#", pick(screen, "Siren Time", 4));
        assertEquals("132#", pick(screen, "Speaker Volume", 1));
        assertEquals("90", device().get("delay_alarm_time"));
        assertEquals("05", device().get("siren_time"));
        assertEquals("2", device().get("speaker_volume"));

        tap(screen, "Speaker Volume");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(3);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle(10);
        answer(BUTTON_NEGATIVE);
        assertTrue(picker.isShowing());
        picker.getButton(BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(picker.isShowing());
        assertEquals("132#", sentSms().getText()); // still the last one
        assertEquals("2", device().get("speaker_volume"));
    }

    @Test
    public void hostTimeAndHostLanguageAreSent() throws Exception {
        storePanel("5550001", "123456");
        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        View screen = general.getWindow().getDecorView();
        SimpleDateFormat minute = new SimpleDateFormat("yyMMddHHmm", Locale.ENGLISH);
        String before = "50" + minute.format(new Date()) + "#";
        tap(screen, "Sync Host Time");
        answer(BUTTON_POSITIVE);
        String sms = sentSms().getText();
        assertTrue(sms, sms.equals(before) || sms.equals("50" + minute.format(new Date()) + "#"));
        completeSend(Activity.RESULT_OK);

        tap(screen, "Host Language");
        HostLanguageActivity languages = open(HostLanguageActivity.class);
        tap(languages.getWindow().getDecorView(), "Deutsch");
        answer(BUTTON_POSITIVE);
        assertEquals("0106#", sentSms().getText());
        assertFalse(languages.isFinishing());
    }

    @Test
    public void reInitialisationKeepsThePanelForSetUp() {
        Map<String, Object> panel = storePanel("5550001", "123456");
        panel.put("delay_arm_time", "20");
        DataCache cache = new DataCache(app());
        DeviceUtils.saveDevice(cache, panel);

        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        tap(general.getWindow().getDecorView(), "Re initialization");
        assertEquals("Save Configuration?", dialogMessage());
        answer(BUTTON_POSITIVE);
        Map<?, ?> kept = new Gson().fromJson(cache.getString("KEY_CACHE_DEVICE"), Map.class);
        assertEquals("20", kept.get("delay_arm_time"));
        assertEquals(false, kept.get("new_device"));
        assertTrue(general.isFinishing());
        assertEquals("5550001", ((android.widget.EditText) find(open(Step1Activity.class).getWindow().getDecorView(),
                "5550001")).getText().toString());

        general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        tap(general.getWindow().getDecorView(), "Re initialization");
        answer(BUTTON_NEGATIVE);
        kept = new Gson().fromJson(cache.getString("KEY_CACHE_DEVICE"), Map.class);
        assertNull(kept.get("delay_arm_time"));
        assertEquals("123456", kept.get("pwd"));
        assertEquals("panel-1", kept.get("id"));
        open(Step1Activity.class);
    }
}
