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
import android.telephony.SmsManager;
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

/** Device Setting page → General Setting: the panel's timings, volume, clock, language and re-initialisation. */
public class GeneralSettingTest extends AppTest {

    /** Picks a choice in the row's list and confirms it; the list stays up until the send is answered. */
    private static AlertDialog pick(View screen, String row, int choice) {
        clickText(screen, row);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(choice);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(picker.isShowing());
        return picker;
    }

    private static String send(View screen, String row, int choice) throws Exception {
        AlertDialog picker = pick(screen, row, choice);
        answer(BUTTON_POSITIVE);
        assertFalse(picker.isShowing());
        String sms = nextSms().getText();
        finishSend(Activity.RESULT_OK);
        return sms;
    }

    private static View general() {
        return Robolectric.buildActivity(GeneralSettingActivity.class).setup().get().getWindow().getDecorView();
    }

    @Test
    public void delayArmOf20SecondsSends0220() throws Exception {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        main.viewPager.setCurrentItem(2);
        clickText(page(main, ManageFragment.class).getView(), "General Setting");
        View screen = open(GeneralSettingActivity.class).getWindow().getDecorView();
        assertEquals("30", device().get("delay_arm_time"));
        assertEquals("0220#", send(screen, "Delay Time ARM", 2));
        assertEquals("20", device().get("delay_arm_time"));
    }

    @Test
    public void alarmDelaySirenTimeAndVolumeAreSentAndKeptNoKeepsTheList() throws Exception {
        storePanel("5550001", "123456");
        View screen = general();
        assertEquals("0390#", send(screen, "Delay Time ALARM", 9));
        assertEquals("0505#", send(screen, "Siren Time", 4));
        assertEquals("132#", send(screen, "Speaker Volume", 1));
        assertEquals("90", device().get("delay_alarm_time"));
        assertEquals("05", device().get("siren_time"));

        AlertDialog picker = pick(screen, "Speaker Volume", 3);
        answer(BUTTON_NEGATIVE);
        assertTrue(picker.isShowing());
        picker.getButton(BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(picker.isShowing());
        assertEquals("132#", nextSms().getText()); // still the last one
        assertEquals("2", device().get("speaker_volume"));
    }

    @Test
    public void hostTimeAndHostLanguageAreSentAndAFailedSendIsShown() throws Exception {
        storePanel("5550001", "123456");
        View screen = general();
        SimpleDateFormat minute = new SimpleDateFormat("yyMMddHHmm", Locale.ENGLISH);
        String before = "50" + minute.format(new Date()) + "#";
        clickText(screen, "Sync Host Time");
        answer(BUTTON_POSITIVE);
        String sms = nextSms().getText();
        assertTrue(sms, sms.equals(before) || sms.equals("50" + minute.format(new Date()) + "#"));
        finishSend(Activity.RESULT_OK);

        clickText(screen, "Host Language");
        View languages = open(HostLanguageActivity.class).getWindow().getDecorView();
        clickText(languages, "Deutsch");
        answer(BUTTON_POSITIVE);
        assertEquals("0106#", nextSms().getText());
        finishSend(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertTrue(screenTexts(languages).contains("CMD Set Host Language Sent Fail"));
    }

    @Test
    public void reInitialisationKeepsThePanelForSetUp() {
        storePanel("5550001", "123456");
        keep("delay_arm_time", "20");
        DataCache cache = new DataCache(app());
        clickText(general(), "Re initialization");
        assertEquals("Save Configuration?", dialogMessage());
        answer(BUTTON_POSITIVE);
        Map<?, ?> kept = new Gson().fromJson(cache.getString("KEY_CACHE_DEVICE"), Map.class);
        assertEquals("20", kept.get("delay_arm_time"));
        assertEquals(false, kept.get("new_device"));
        assertTrue(screenTexts(open(Step1Activity.class).getWindow().getDecorView()).contains("5550001"));

        clickText(general(), "Re initialization");
        answer(BUTTON_NEGATIVE);
        kept = new Gson().fromJson(cache.getString("KEY_CACHE_DEVICE"), Map.class);
        assertNull(kept.get("delay_arm_time"));
        assertEquals("panel-1", kept.get("id"));
        assertEquals("123456", kept.get("pwd"));
        open(Step1Activity.class);
    }
}
