package dradazo.itaffy.me.dradazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.dinsafe.magictrlair.iget.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.IndexscreenActivity;
import dradazo.itaffy.me.dradazo.fragment.MainFragment;
import dradazo.itaffy.me.dradazo.step.Step1Activity;
import dradazo.itaffy.me.dradazo.step.Step4Activity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** Settings → Device Manage: the stored panels, switching the current one, adding one through set-up; an abandoned
 * add leaves the commands with the current panel. */
public class DeviceManageTest extends AppTest {

    private View manage(MainActivity main) {
        page(main, MainFragment.class).dbf.preBut.performClick();
        clickText(open(SettingActivity.class).getWindow().getDecorView(), "Device Manage");
        return open(DeviceManageActivity.class).getWindow().getDecorView();
    }

    @Test
    public void listsThePanelsSwitchesToAnotherAndAddsOne() throws Exception {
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
        Step1Activity step1 = open(Step1Activity.class);
        assertTrue(screenTexts(step1.getWindow().getDecorView()).contains("Back"));
        assertNull(cache.getString("KEY_CACHE_DEVICE"));

        fill(step1, "44", "5550003", "123456");
        open(Step4Activity.class);
        assertEquals("445550003", nextSms().getDestinationAddress());
        finishSend(Activity.RESULT_OK);

        // the panel never answers; the app is started again from the launcher (permissions granted already)
        Robolectric.buildActivity(IndexscreenActivity.class).setup();
        idle(1500);
        main = open(MainActivity.class);
        page(main, MainFragment.class).getView().findViewById(R.id.but_conl_arm).performClick();
        answerSendCommands(DialogInterface.BUTTON_POSITIVE);
        assertEquals("445550002", nextSms().getDestinationAddress());
    }
}
