package dradazo.itaffy.me.dradazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.MainActivity;

/** The admin's Device Info page: each row sends its check after "Send commands" Yes. */
public class DeviceInfoTest extends AppTest {

    private View infoPage() {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        main.viewPager.setCurrentItem(0);
        idle(10);
        return page(main, CheckFragment.class).getView();
    }

    @Test
    public void eachCheckRowSendsItsCommand() throws Exception {
        View page = infoPage();
        assertTrue(screenTexts(page).contains("Device Info"));
        String[][] rows = {{"System Status", "*#9001#"}, {"Arming Time", "*#9002#"}, {"Informing Strategies", "*#9003#"},
                {"Arming Timer ", "*#9005#"}, {"Alarm Status", "*#9004#"}, {"Temperature Now", "*#9006#"}, {"Contacts", "*#9008#"}};
        for (String[] row : rows) {
            clickText(page, row[0]);
            answerSendCommands(AlertDialog.BUTTON_POSITIVE);
            idle(12000);
            assertEquals("445550001", sentSms().getDestinationAddress());
            assertEquals(row[1], sentSms().getText());
            finishSend(Activity.RESULT_OK);
        }
    }

    @Test
    public void accessoriesAndLogsListsStayOpenUntilYes() throws Exception {
        View page = infoPage();
        clickText(page, "Accessories Status");
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(2);
        answerSendCommands(AlertDialog.BUTTON_POSITIVE);
        assertEquals("*#9013#", sentSms().getText());
        assertFalse(list.isShowing());

        clickText(page, "Logs Events");
        list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(1);
        answerSendCommands(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(list.isShowing());
        shadowOf(list).clickOnItem(3);
        answerSendCommands(AlertDialog.BUTTON_POSITIVE);
        finishSend(Activity.RESULT_OK);
        idle(12000);
        assertEquals("*#9009#,50", sentSms().getText());
    }
}
