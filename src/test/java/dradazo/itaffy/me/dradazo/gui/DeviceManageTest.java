package dradazo.itaffy.me.dradazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.fragment.MainFragment;
import dradazo.itaffy.me.dradazo.step.Step1Activity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** B3: settings → Device Manage: the stored panels, switching the current one, adding one through set-up. */
public class DeviceManageTest extends AppTest {

    private View manage(MainActivity main) {
        page(main, MainFragment.class).dbf.preBut.performClick();
        clickText(open(SettingActivity.class).getWindow().getDecorView(), "Device Manage");
        return open(DeviceManageActivity.class).getWindow().getDecorView();
    }

    @Test
    public void listsThePanelsSwitchesToAnotherAndAddsOne() {
        storePanel("5550001", "123456");
        DataCache cache = new DataCache(app());
        DeviceUtils.saveDevice(cache, map("id", "panel-2", "name", "Cabin", "country_code", "44", "phone", "5550002",
                "pwd", "1234"));
        MainActivity main = (MainActivity) start(true);

        View screen = manage(main);
        assertTrue(screenTexts(screen).contains("Home  5550001  (Current)"));
        clickText(screen, "Cabin  5550002");
        assertEquals("panel-2", cache.getString("KEY_CURRENT_DEVICE"));
        assertEquals(2, main.viewPager.getAdapter().getCount());

        screen = manage(main);
        assertTrue(screenTexts(screen).contains("Cabin  5550002  (Current)"));
        cache.putString("KEY_CACHE_DEVICE", "{\"id\":\"panel-1\"}");
        clickText(screen, "Add Device");
        assertTrue(screenTexts(open(Step1Activity.class).getWindow().getDecorView()).contains("Back"));
        assertNull(cache.getString("KEY_CACHE_DEVICE"));
    }
}
