package dradazo.itaffy.me.dradazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import config.AppConstants;
import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.fragment.MainFragment;
import dradazo.itaffy.me.dradazo.fragment.ManageFragment;
import language.core.base.LanguageConstants;

/** Home page's right button → app settings: the language packs, About/Help/Feedback/Privacy pages. */
public class AppLanguageTest extends AppTest {

    @After
    public void englishAgain() {
        LanguageConstants.LANG_STR = new HashMap<String, String>();
    }

    @Test
    public void frenchPackChangesTheTextsAndTheInfoRowsOpenTheirPages() {
        storePanel("5550001", "123456");
        MainActivity main = (MainActivity) start(true);
        page(main, MainFragment.class).dbf.nextBut.performClick();
        View screen = open(RightSettingActivity.class).getWindow().getDecorView();

        clickText(screen, "Language Setting");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // en, fr
        idle(10);
        assertTrue(screenTexts(screen).contains("Langue"));
        assertTrue(screenTexts(page(main, ManageFragment.class).getView()).contains("Réglages centrale"));

        String[] rows = {"About Us", AppConstants.aboutUrl, "Help", AppConstants.helpUrl,
                "Feedback", AppConstants.feedbackUrl, "Privacy policy", AppConstants.privacyPolicyUrl};
        for (int i = 0; i < rows.length; i += 2) {
            clickText(screen, rows[i]);
            Intent web = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(rows[i + 1], web.getDataString());
        }
    }
}
