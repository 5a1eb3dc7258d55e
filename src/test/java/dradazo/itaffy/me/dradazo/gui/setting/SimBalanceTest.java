package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.MainActivity;

/** B11: SIM balance (started directly over the main pages): balance=<service number>,<checking code>, the panel's reply shown. */
public class SimBalanceTest extends AppTest {

    @Test
    public void balanceQueryIsSentAndTheReplyShown() throws Exception {
        storePanel("5550001", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        SimCardBalanceActivity screen = Robolectric.buildActivity(SimCardBalanceActivity.class).setup().get();
        screen.textView1.setText("1414");
        screen.dbf.nextBut.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        screen.textView2.setText("BAL");
        screen.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        main.resume(); // the page it was opened from comes back
        assertEquals("balance=1414,BAL", sentSms().getText());
        completeSend(Activity.RESULT_OK);
        receiveSms("+445550001", "Balance 12.50 EUR");
        assertEquals("Balance 12.50 EUR", dialogMessage());
    }
}
