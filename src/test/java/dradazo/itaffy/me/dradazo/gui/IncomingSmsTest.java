package dradazo.itaffy.me.dradazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.accessory.ListIPCActivity;

/** The panel's IPC alarm SMS offers to open the IP camera list; SMS from other numbers are ignored. */
public class IncomingSmsTest extends AppTest {

    private static final String ALARM = "Alarm zone 3 http://m.alarmvendor.example/?a=openipc&id=1";

    @Test
    public void ipcAlarmFromThePanelOpensTheCameraList() {
        storePanel("5550001", "123456");
        start(true);
        receiveSms("445550001", ALARM);
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Receive Alarm Message,Open IPC?", shadowOf(alarm).getMessage().toString());
        alarm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue((shadowOf(app()).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        open(ListIPCActivity.class);
    }

    @Test
    public void otherNumbersAreIgnored() {
        storePanel("5550001", "123456");
        start(true);
        receiveSms("449990000", ALARM);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
