package dradazo.itaffy.me.dradazo.gui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.fragment.MainFragment;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.gui.SettingActivity;

/** Settings → Modify operation password; 4 digits turn the admin's pages into the user's. */
public class OperationPasswordTest extends AppTest {

    @Test
    public void fourDigitsAreSavedAndThePagesBecomeTheUsers() {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        page(main, MainFragment.class).dbf.preBut.performClick();
        clickText(open(SettingActivity.class).getWindow().getDecorView(), "Modify operation password");
        ChangeLocalPasswordActivity screen = open(ChangeLocalPasswordActivity.class);

        screen.textView1.setText("4321");
        screen.dbf.nextBut.performClick();
        assertEquals("4321", device().get("pwd"));
        assertTrue(screen.isFinishing());
        assertEquals(2, main.viewPager.getAdapter().getCount());
        assertTrue(page(main, MainFragment.class).isAdded());
    }

    @Test
    public void emptyOrFiveDigitsAreRefused() {
        storePanel("5550001", "123456");
        ChangeLocalPasswordActivity screen = Robolectric.buildActivity(ChangeLocalPasswordActivity.class).setup().get();
        screen.dbf.nextBut.performClick();
        assertEquals("Please Input Device Password", dialogMessage());
        screen.textView1.setText("12345");
        screen.dbf.nextBut.performClick();
        assertEquals("The password should be in 4 or 6 digits", dialogMessage());
        assertEquals("123456", device().get("pwd"));
    }
}
