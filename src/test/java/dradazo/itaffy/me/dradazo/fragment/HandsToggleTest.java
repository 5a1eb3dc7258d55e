package dradazo.itaffy.me.dradazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dinsafe.magictrlair.iget.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.IndexscreenActivity;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.util.DataCache;

/** The title button switches every page between one-hand and two-hands layouts; the choice is kept. */
public class HandsToggleTest extends AppTest {

    private static View homePage(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof MainFragment) return page.getView();
        }
        throw new AssertionError("no home page");
    }

    @Test
    public void titleButtonSwitchesToTwoHandsAndIsRemembered() {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        View home = homePage(main);
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_control_view).getVisibility());

        clickText(home, "Home");
        assertFalse(DataCache.readBoolean("is_single_mode"));
        assertEquals(View.GONE, home.findViewById(R.id.main_control_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hands_control).getVisibility());
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.hands_mode_logo).getVisibility());
            assertEquals(View.GONE, page.getView().findViewById(R.id.one_hand_mode_logo).getVisibility());
        }
        home.findViewById(R.id.but_conl_arm_hands).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send commands", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("801#", sentSms().getText());

        MainBaseFragment.isSingle = true; // whatever the process held, the next start reads the stored choice
        Robolectric.buildActivity(IndexscreenActivity.class).setup(); // permissions granted: straight on
        idle(1500);
        home = homePage(open(MainActivity.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.hands_control).getVisibility());
    }
}
