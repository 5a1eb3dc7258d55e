package dradazo.itaffy.me.dradazo.gui;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.fragment.MainFragment;

/** Home page's left button → settings → SMS Receipt switch (840# on, 841# off). */
public class SmsReceiptTest extends AppTest {

    @Test
    public void switchOffSends841AndShowsThePanelsReply() throws Exception {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        page(main, MainFragment.class).dbf.preBut.performClick();
        View screen = open(SettingActivity.class).getWindow().getDecorView();

        assertFalse(toggle(screen, "SMS Receipt").isChecked());
        assertEquals("Send commands", dialogMessage());
        answer(BUTTON_POSITIVE);
        TextSmsParams sms = nextSms();
        assertEquals("445550001", sms.getDestinationAddress());
        assertEquals("841#", sms.getText());
        assertEquals(false, device().get("sms_receipt"));
        finishSend(Activity.RESULT_OK);
        assertTrue(screenTexts(screen).contains("CMD SMS Receipt Sent successfully"));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        receiveSms("+449990000", "Hi, are we still on for dinner?");
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        receiveSms("+445550001", "SMS receipt is off");
        assertEquals("SMS receipt is off", dialogMessage());
        assertEquals("CMD SMS Receipt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void noPutsTheSwitchBackAndSendsNothing() {
        storePanel("5550001", "123456");
        View screen = Robolectric.buildActivity(SettingActivity.class).setup().get().getWindow().getDecorView();
        CompoundButton receipt = toggle(screen, "SMS Receipt");
        answer(BUTTON_NEGATIVE);
        assertTrue(receipt.isChecked());
        assertNull(nextSms());
        assertNull(device().get("sms_receipt"));
    }
}
