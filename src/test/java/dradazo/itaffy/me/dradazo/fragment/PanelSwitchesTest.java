package dradazo.itaffy.me.dradazo.fragment;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import java.util.Map;

import org.junit.Test;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** B10: Device Setting page switches: Knock over to SOS 17250#/17000#, Check door before ARM 2923*31#/2923*30#. */
public class PanelSwitchesTest extends AppTest {

    private String send() throws Exception {
        String text = sentSms().getText();
        completeSend(Activity.RESULT_OK);
        return text;
    }

    @Test
    public void knockOverAndCheckDoorOnThenOffAndNoKeepsTheSwitch() throws Exception {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        main.viewPager.setCurrentItem(2);
        View page = page(main, ManageFragment.class).getView();

        CompoundButton knock = toggle(page, "Knock over to SOS");
        answer(BUTTON_POSITIVE);
        assertEquals("17250#", send());
        toggle(page, "Check door before ARM");
        answer(BUTTON_POSITIVE);
        assertEquals("2923*31#", send());
        Map<?, ?> device = DeviceUtils.getCurrentDeviceMap(new DataCache(main));
        assertEquals(true, device.get("knock_over_sos"));
        assertEquals(true, device.get("check_door_arm"));

        toggle(page, "Check door before ARM");
        answer(BUTTON_POSITIVE);
        assertEquals("2923*30#", send());
        toggle(page, "Knock over to SOS");
        answer(BUTTON_NEGATIVE);
        assertTrue(knock.isChecked());
        toggle(page, "Knock over to SOS");
        answer(BUTTON_POSITIVE);
        assertEquals("17000#", send());
        assertFalse(knock.isChecked());
        assertEquals(false, DeviceUtils.getCurrentDeviceMap(new DataCache(main)).get("knock_over_sos"));
    }
}
