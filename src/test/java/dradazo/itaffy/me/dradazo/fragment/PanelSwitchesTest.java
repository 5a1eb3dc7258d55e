package dradazo.itaffy.me.dradazo.fragment;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.MainActivity;

/** Device Setting page switches: Knock over to SOS 17250#/17000#, Check door before ARM 2923*31#/2923*30#. */
public class PanelSwitchesTest extends AppTest {

    private static String turn(View page, String row) throws Exception {
        toggle(page, row);
        answer(BUTTON_POSITIVE);
        String sms = nextSms().getText();
        finishSend(Activity.RESULT_OK);
        return sms;
    }

    @Test
    public void knockOverAndCheckDoorOnThenOffAndNoKeepsTheSwitch() throws Exception {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        main.viewPager.setCurrentItem(2);
        View page = page(main, ManageFragment.class).getView();

        assertEquals("17250#", turn(page, "Knock over to SOS"));
        assertEquals("2923*31#", turn(page, "Check door before ARM"));
        assertEquals(true, device().get("knock_over_sos"));
        assertEquals(true, device().get("check_door_arm"));
        assertEquals("2923*30#", turn(page, "Check door before ARM"));
        CompoundButton knock = toggle(page, "Knock over to SOS");
        answer(BUTTON_NEGATIVE);
        assertTrue(knock.isChecked());
        assertEquals("2923*30#", nextSms().getText()); // nothing new left
        assertEquals("17000#", turn(page, "Knock over to SOS"));
        assertEquals(false, device().get("knock_over_sos"));
        assertEquals(false, device().get("check_door_arm"));
    }
}
