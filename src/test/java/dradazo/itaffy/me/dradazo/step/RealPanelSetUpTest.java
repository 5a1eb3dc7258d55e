package dradazo.itaffy.me.dradazo.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.dinsafe.magictrlair.iget.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** Set-up with a real panel: Step1 sends the status check with a code, the panel's reply verifies it on Step4. */
public class RealPanelSetUpTest extends AppTest {

    private Step1Activity step1;

    private Step4Activity toStep4() {
        step1 = (Step1Activity) start(true);
        fill(step1, "44", "5550001", "123456");
        return open(Step4Activity.class);
    }

    private static void typeCode(Step4Activity step4, String code) {
        int[] ids = {R.id.step4_auth_code_1, R.id.step4_auth_code_2, R.id.step4_auth_code_3, R.id.step4_auth_code_4};
        for (int i = 0; i < 4; i++) ((EditText) step4.findViewById(ids[i])).setText(code.substring(i, i + 1));
        step4.dbf.nextBut.performClick();
        idle(10);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void panelReplyVerifiesAndSavesThePanel() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Step4Activity step4 = toStep4();
        step4.onWindowFocusChanged(true);
        assertTrue(screenTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Tutorial:Please wait for reply SMS"));
        String code = app().currentBuilder.code;
        assertEquals("445550001", sentSms().getDestinationAddress());
        assertEquals("*#9001#," + code, sentSms().getText());
        finishSend(Activity.RESULT_OK);

        receiveSms("445550001", "7" + code.substring(1) + ".");
        Map<String, Object> panel = DeviceUtils.getCurrentDeviceMap(new DataCache(app()));
        assertEquals("X", panel.get("model"));
        assertEquals("123456", panel.get("pwd"));
        assertEquals("Admin login", alert());
        String contact = "";
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app().getContentResolver()).getInsertStatements()) {
            contact += insert.getContentValues().getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER) + ",";
        }
        assertTrue(contact.contains("445550001"));
        open(MainActivity.class);
        assertTrue(step4.isFinishing());
    }

    @Test
    public void step1AlertsOnMissingPhoneOrBadPassword() {
        step1 = (Step1Activity) start(true);
        fill(step1, "44", "", "123456");
        assertEquals("Please input phone number", alert());
        fill(step1, "44", "5550001", "12345");
        assertEquals("The password should be in 4 or 6 digits", alert());
        assertNull(sentSms());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void failedSendOtherSenderAndWrongCodeAreRefused() throws Exception {
        Step4Activity step4 = toStep4();
        finishSend(SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("CMD Check System Status Sent Fail", step4.dbf.oneHandSendingText.getText().toString());
        String digits = app().currentBuilder.code.substring(1);
        receiveSms("449990000", "8" + digits + "."); // another number: ignored
        assertEquals("", ((EditText) step4.findViewById(R.id.step4_auth_code_1)).getText().toString());
        typeCode(step4, "7" + digits.substring(0, 2) + (char) ('0' + (digits.charAt(2) - '0' + 1) % 10));
        assertEquals("Wrong code", alert());
        typeCode(step4, "9" + digits);
        assertEquals("Wrong code", alert());

        typeCode(step4, "8" + digits);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(step4).getNextStartedActivity().getAction());
        assertNull(new DataCache(app()).getString("KEY_CURRENT_DEVICE"));
        ShadowSettings.setCanDrawOverlays(true);
        step4.dbf.nextBut.performClick();
        assertEquals("Air", DeviceUtils.getCurrentDeviceMap(new DataCache(app())).get("model"));
    }
}
