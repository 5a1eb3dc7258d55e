package dradazo.itaffy.me.dradazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.step.Step1Activity;

public class StartTest extends AppTest {

    @Test
    public void freshStoreOpensSetUp() {
        Activity first = start(true);
        assertTrue(screenTexts(splash.getWindow().getDecorView()).contains("v1.0"));
        assertTrue(first instanceof Step1Activity);
    }

    @Test
    public void adminPanelOpensThreePagesOnHome() {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        assertEquals(3, main.viewPager.getAdapter().getCount());
        assertEquals(1, main.viewPager.getCurrentItem());
    }

    @Test
    public void userPanelOpensTwoPages() {
        storePanel("5550001", "1234");
        MainActivity main = (MainActivity) start(true);
        assertEquals(2, main.viewPager.getAdapter().getCount());
        assertEquals(0, main.viewPager.getCurrentItem());
    }

    @Test
    public void refusedPermissionsShowTheToastAndStay() {
        assertNull(start(false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("requestCode:10,Permissions: "));
    }
}
