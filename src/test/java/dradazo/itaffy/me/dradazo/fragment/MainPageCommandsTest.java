package dradazo.itaffy.me.dradazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dinsafe.magictrlair.iget.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.HDListIPCActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.ListIPCActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.ListSwitchActivity;

/** The main page's commands (after "Send commands" Yes), Monitor, the camera chooser and the smart switches. */
public class MainPageCommandsTest extends AppTest {

    private View homePage() {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        return page(main, MainFragment.class).getView();
    }

    @Test
    public void armHomeDisarmSosLeaveAfterYesOnly() throws Exception {
        View page = homePage();
        page.findViewById(R.id.but_conl_arm).performClick();
        answerSendCommands(DialogInterface.BUTTON_NEGATIVE);
        assertNull(sentSms());

        int[] buttons = {R.id.but_conl_arm, R.id.but_conl_home, R.id.but_conl_disarm, R.id.but_conl_sos};
        String[] commands = {"801#", "802#", "803#", "804#"};
        for (int i = 0; i < 4; i++) {
            page.findViewById(buttons[i]).performClick();
            answerSendCommands(DialogInterface.BUTTON_POSITIVE);
            idle(12000);
            assertEquals("445550001", sentSms().getDestinationAddress());
            assertEquals(commands[i], sentSms().getText());
            finishSend(Activity.RESULT_OK);
        }
    }

    @Test
    public void monitorDialsAndListsOpen() {
        View page = homePage();
        page.findViewById(R.id.but_conl_listen).performClick();
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:445550001", call.getDataString());

        page.findViewById(R.id.but_conl_camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        open(ListIPCActivity.class);
        page.findViewById(R.id.but_conl_camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        open(HDListIPCActivity.class);
        page.findViewById(R.id.but_conl_power).performClick();
        open(ListSwitchActivity.class);
    }
}
