package dradazo.itaffy.me.dradazo;

import android.app.Activity;

import org.junit.Test;

/**
 * The host's launcher (not a test): starts the app as Android does, answers the permission prompt as a user
 * would, and prints what is on screen. With -Dpanel=<phone>:<pwd> a panel is stored first.
 * Run: mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Launch extends AppTest {

    @Test
    public void start() {
        String panel = System.getProperty("panel");
        if (panel != null && panel.contains(":")) storePanel(panel.split(":")[0], panel.split(":")[1]);
        Activity screen = start(true);
        idle(1000);
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        for (String text : screenTexts(screen.getWindow().getDecorView())) System.out.println(text);
    }
}
