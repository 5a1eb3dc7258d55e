package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** B11: SMS forward (started directly): 76<phone>#, the number kept and shown next time. */
public class SmsForwardTest extends AppTest {

    @Test
    public void forwardNumberIsSentAndKept() {
        storePanel("5550001", "123456");
        SmsForwardActivity screen = Robolectric.buildActivity(SmsForwardActivity.class).setup().get();
        assertEquals("", screen.textView1.getText().toString());
        screen.textView1.setText("0611223344");
        screen.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("760611223344#", sentSms().getText());
        assertEquals("0611223344", DeviceUtils.getCurrentDeviceMap(new DataCache(screen)).get("sms_forward"));
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(SmsForwardActivity.class).setup().get();
        assertEquals("0611223344", screen.textView1.getText().toString());
    }
}
