package dradazo.itaffy.me.dradazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.gui.setting.SetContactActivity;
import dradazo.itaffy.me.dradazo.step.Step1Activity;
import dradazo.itaffy.me.dradazo.step.Step3Activity;

/** A new user's tutorials on the main pages (swipe, hands, add contact, add accessory), each shown once. */
public class TutorialsTest extends AppTest {

    private static List<String> tip() {
        return screenTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void newUserSeesEachTutorialOnce() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Step1Activity step1 = (Step1Activity) start(true);
        clickText(step1.contentView, "Demo");
        open(Step3Activity.class).dbf.nextBut.performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        MainActivity main = open(MainActivity.class);
        login.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(tip().contains("Tutorial:swipe left or right"));

        main.viewPager.setCurrentItem(0);
        idle(10);
        assertTrue(tip().contains("Tutorial:switch hands control"));
        Fragment info = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof CheckFragment) info = page;
        }
        clickText(info.getView(), "Device Info");
        idle(1000);
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add contact", shadowOf(contact).getMessage().toString());
        contact.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(SetContactActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("index", -1));

        main.viewPager.setCurrentItem(2);
        idle(10);
        assertTrue(tip().contains("Tutorial:add accessory"));
        Dialog last = ShadowDialog.getLatestDialog();
        main.viewPager.setCurrentItem(0);
        main.viewPager.setCurrentItem(2);
        clickText(info.getView(), "Device Info");
        idle(1000);
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
