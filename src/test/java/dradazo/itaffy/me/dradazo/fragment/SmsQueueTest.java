package dradazo.itaffy.me.dradazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.util.DataCache;

/** Commands in a row leave one by one 12 s apart, each with its Sending/Sent state and a log entry. */
public class SmsQueueTest extends AppTest {

    private MainActivity main;

    private View page(Class<?> type) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) return page.getView();
        }
        throw new AssertionError("no page " + type);
    }

    private void command(int button) {
        page(MainFragment.class).findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    private String state() {
        return ((TextView) page(MainFragment.class).findViewById(R.id.one_hand_sending_text)).getText().toString();
    }

    @Test
    public void commandsLeaveOneByOneAndAreLogged() throws Exception {
        storePanel("5550001", "123456");
        main = (MainActivity) start(true);
        Posted progress = new Posted("KEY_SMSSTATUS_PROGRESS");
        command(R.id.but_conl_arm);
        command(R.id.but_conl_home);
        command(R.id.but_conl_disarm);
        assertEquals("801#", sentSms().getText());
        assertEquals("Sending CMD ARM", state());
        finishSend(Activity.RESULT_OK);
        assertEquals(Arrays.asList(1 / 3f), progress.got); // one of three sent
        assertEquals("Sending CMD Home ARM", state());
        assertEquals("801#", sentSms().getText()); // the next one waits its 12 s

        idle(12000);
        assertEquals("802#", sentSms().getText());
        finishSend(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        idle(12000);
        assertEquals("803#", sentSms().getText());
        finishSend(SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("CMD DISARM Sent Fail", state()); // the last one failed: not "Sent successfully"
        idle(3000);
        assertEquals("", state());
        String statuses = "";
        for (Map<String, Object> log : app().logs) statuses += log.get("LOGS_STATUS") + " ";
        assertEquals("1 2 2 ", statuses); // sent, error, error
        assertTrue(new DataCache(app()).getString("KEY_LOGS").contains("CMD Home ARM"));

        main.viewPager.setCurrentItem(0);
        idle(10);
        clickText(page(CheckFragment.class), "Command Logs");
        assertEquals(" 2:CMD DISARM \n 1:CMD Home ARM \n 0:CMD ARM \n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
