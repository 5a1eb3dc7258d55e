package dradazo.itaffy.me.dradazo.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;

import com.dinsafe.magictrlair.iget.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** Set-up of the demo panel: Demo → Step3 (name it) → main pages, no SMS, no contact. */
public class DemoSetUpTest extends AppTest {

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void demoIsNamedAndOpensTheMainPages() {
        Step1Activity step1 = (Step1Activity) start(true);
        clickText(step1.contentView, "Demo");
        Step3Activity step3 = open(Step3Activity.class);
        EditText name = (EditText) step3.contentView.getChildAt(0).findViewById(R.id.cellEditText);
        assertEquals("Demo a/c name", name.getText().toString());

        step3.dbf.nextBut.performClick(); // the overlay permission first
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(step3).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        step3.dbf.nextBut.performClick(); // then storage
        ShadowActivity.PermissionsRequest asked = shadowOf(step3).getLastRequestedPermission();
        String[] storage = asked.requestedPermissions;
        step3.onRequestPermissionsResult(Step3Activity.PERMISSION_REQ_CODE, storage,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(step3).getLastRequestedPermission()); // refused: not asked again at once
        shadowOf(app()).grantPermissions(storage);
        step3.onRequestPermissionsResult(Step3Activity.PERMISSION_REQ_CODE, storage,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage[1]);

        name.setText("");
        step3.dbf.nextBut.performClick();
        assertEquals("Please Name Your Device", alert());
        assertNull(new DataCache(app()).getString("KEY_CURRENT_DEVICE"));

        name.setText("Flat");
        step3.dbf.nextBut.performClick();
        Map<String, Object> panel = DeviceUtils.getCurrentDeviceMap(new DataCache(app()));
        assertEquals("Flat", panel.get("name"));
        assertEquals("88888888", panel.get("phone"));
        assertEquals("Admin login", alert());
        open(MainActivity.class);
        assertTrue(step3.isFinishing());
        assertNull(sentSms());
        assertTrue(shadowOf(app().getContentResolver()).getInsertStatements().isEmpty());
    }
}
