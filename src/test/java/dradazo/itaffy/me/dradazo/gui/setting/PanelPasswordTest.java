package dradazo.itaffy.me.dradazo.gui.setting;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.fragment.ManageFragment;
import dradazo.itaffy.me.dradazo.gui.MainActivity;

/** General Setting → Change Admin Password 60<6 digits># / Change User Password 61<4 digits>#. */
public class PanelPasswordTest extends AppTest {

    @Test
    public void newAdminPasswordIsSentAndBecomesTheOperationPassword() {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        main.viewPager.setCurrentItem(2);
        clickText(page(main, ManageFragment.class).getView(), "General Setting");
        clickText(open(GeneralSettingActivity.class).getWindow().getDecorView(), "Change Admin Password");
        ChangeAdminPasswordActivity screen = open(ChangeAdminPasswordActivity.class);

        screen.textView1.setText("654321");
        screen.textView2.setText("654321");
        screen.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("60654321#", nextSms().getText());
        assertEquals("654321", device().get("admin_pwd"));
        assertEquals("654321", device().get("pwd"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lengthAndMatchAreCheckedThenTheUserPasswordIsSent() {
        storePanel("5550001", "123456");
        ChangeAdminPasswordActivity admin = Robolectric.buildActivity(ChangeAdminPasswordActivity.class).setup().get();
        admin.textView1.setText("65432");
        admin.textView2.setText("65432");
        admin.dbf.nextBut.performClick();
        assertEquals("The password of Administrator should be in 6 digits", dialogMessage());
        admin.textView1.setText("654321");
        admin.dbf.nextBut.performClick();
        assertEquals("The two passwords you entered did not match", dialogMessage());
        assertNull(device().get("admin_pwd"));

        ChangeUserPasswordActivity user = Robolectric.buildActivity(ChangeUserPasswordActivity.class).setup().get();
        user.textView1.setText("123");
        user.dbf.nextBut.performClick();
        assertEquals("The password of User should be in 4 digits", dialogMessage());
        user.textView1.setText("12#4");
        user.textView2.setText("12#4");
        user.dbf.nextBut.performClick();
        assertEquals("The password of User should be in 4 digits", dialogMessage());
        user.textView1.setText("4321");
        user.textView2.setText("4321");
        user.dbf.nextBut.performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("614321#", nextSms().getText());
        assertEquals("4321", device().get("user_pwd"));
        assertEquals("123456", device().get("pwd"));
    }
}
