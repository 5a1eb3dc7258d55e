package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.fragment.ManageFragment;
import dradazo.itaffy.me.dradazo.gui.MainActivity;

/** Device Setting page → Emergency Contacts 1-6: call/SMS forms, contact 1's ARM/remote extras, delete. */
public class EmergencyContactsTest extends AppTest {

    private Map<?, ?> contact(int index) {
        return (Map<?, ?>) ((List<?>) device().get("emergency_contacts")).get(index);
    }

    private SetContactActivity edit(int index) {
        Intent intent = new Intent(app(), SetContactActivity.class).putExtra("index", index);
        return Robolectric.buildActivity(SetContactActivity.class, intent).setup().get();
    }

    @Test
    public void firstContactWithCallSmsAndArmSms() {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        main.viewPager.setCurrentItem(2);
        clickText(page(main, ManageFragment.class).getView(), "Emergency Contacts");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SetContactActivity screen = open(SetContactActivity.class);
        View root = screen.getWindow().getDecorView();

        screen.phoneTextView.setText("0612345678");
        toggle(root, "Receive Alarm Call");
        toggle(root, "Receive Alarm SMS");
        assertEquals("0612345678", screen.phoneTextView.getText().toString());
        toggle(root, "MatiGard™ ARM");
        screen.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("410612345678*#;201101#", nextSms().getText());
        assertEquals("0612345678", contact(0).get("emergency_contacts_phone"));
        assertEquals(true, contact(0).get("emergency_contacts_arm_sms"));
        assertTrue(screen.isFinishing());

        clickText(page(main, ManageFragment.class).getView(), "Emergency Contacts");
        assertEquals("0612345678", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
    }

    @Test
    public void shortPhoneNoWayToWarnSmsOnlyAndDelete() throws Exception {
        storePanel("5550001", "123456");
        keep("emergency_contacts", Collections.nCopies(6, map("emergency_contacts_sms", false)));
        SetContactActivity screen = edit(2);
        screen.phoneTextView.setText("061");
        screen.dbf.nextBut.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        screen.phoneTextView.setText("0611");
        screen.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("Unable to send", dialogMessage());
        toggle(screen.getWindow().getDecorView(), "Receive Alarm SMS");
        screen.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("43*0611*#", nextSms().getText());
        finishSend(Activity.RESULT_OK);

        clickText(edit(2).getWindow().getDecorView(), "Delete");
        answer(BUTTON_POSITIVE);
        assertEquals("43#", nextSms().getText());
        assertNull(contact(2).get("emergency_contacts_phone"));
        assertEquals(false, contact(2).get("emergency_contacts_sms"));
        assertFalse(screenTexts(edit(2).getWindow().getDecorView()).contains("Delete"));
    }
}
