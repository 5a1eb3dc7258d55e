package dradazo.itaffy.me.dradazo.gui.accessory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mining.app.zxing.capture.MipcaActivityCapture;

import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.fragment.ManageFragment;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** Section C helpers: the panel's accessories, the Device Setting page, rows, dialogs, the scanner, the SMS out. */
public abstract class AccessoryTest extends AppTest {

    protected static final String PHONE = "5550001";
    protected MainActivity mainScreen;

    /** A stored accessory of the current panel, in list (e.g. "switch_accessory"), first in the list; extra: key, value... */
    @SuppressWarnings("unchecked")
    protected void addAccessory(String list, String din, String name, Object... extra) {
        DataCache cache = new DataCache(app());
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(cache);
        List<Object> items = device.get(list) == null ? Lists.newArrayList() : (List<Object>) device.get(list);
        Map<String, Object> item = Maps.newHashMap();
        item.put("accessory_id", din);
        item.put("accessory_din_id", din);
        item.put("accessory_name", name);
        item.put("accessory_on", false);
        item.put("accessory_remind", false);
        item.put("accessory_mode_index", "1");
        for (int i = 0; i < extra.length; i += 2) item.put((String) extra[i], extra[i + 1]);
        items.add(0, item);
        device.put(list, items);
        DeviceUtils.saveDevice(cache, device);
    }

    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> stored(String list) {
        return (List<Map<String, Object>>) DeviceUtils.getCurrentDeviceMap(new DataCache(app())).get(list);
    }

    /** The app started with its main pages swiped to the last one, Device Setting. */
    protected ManageFragment deviceSetting() {
        mainScreen = (MainActivity) start(true);
        mainScreen.viewPager.setCurrentItem(mainScreen.viewPager.getAdapter().getCount() - 1, false);
        idle(10);
        for (Fragment page : mainScreen.getSupportFragmentManager().getFragments()) {
            if (page instanceof ManageFragment) return (ManageFragment) page;
        }
        throw new AssertionError("no Device Setting page");
    }

    /** Clicks the row (or button) showing text, as a finger does on the nearest clickable view. */
    protected static void tapRow(View root, String text) {
        View view = shown(root, text);
        assertNotNull("not on screen: " + text + " in " + screenTexts(root), view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle(10);
    }

    protected static void tapRow(Activity screen, String text) {
        tapRow(screen.getWindow().getDecorView(), text);
    }

    /** Taps the view showing button (a button, a switch) on the row that shows rowText. */
    protected static void tapNear(View root, String rowText, String button) {
        View row = shown(root, rowText);
        assertNotNull("not on screen: " + rowText, row);
        TextView target = null;
        while (target == null) {
            row = (View) row.getParent();
            target = shown(row, button);
        }
        target.performClick();
        idle(10);
    }

    /** Holds a finger on the row showing text. */
    protected static void longPress(Activity screen, String text) {
        View view = shown(screen.getWindow().getDecorView(), text);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        idle(10);
    }

    protected static TextView shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the text fields of the screen, in order (null leaves a field as it is). */
    protected static void typeIn(Activity screen, String... texts) {
        typeIn(screen.getWindow().getDecorView(), texts);
    }

    protected static void typeIn(View root, String... texts) {
        List<EditText> fields = Lists.newArrayList();
        editTexts(root, fields);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) fields.get(i).setText(texts[i]);
        }
    }

    private static void editTexts(View view, List<EditText> fields) {
        if (view instanceof EditText && view.isShown()) fields.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) editTexts(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    protected static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static String alertText() {
        return String.valueOf(shadowOf(latestDialog()).getMessage());
    }

    /** Picks the item of the list dialog on screen. */
    protected static void pick(String item) {
        ShadowAlertDialog shadow = shadowOf(latestDialog());
        CharSequence[] items = shadow.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().startsWith(item)) {
                shadow.clickOnItem(i);
                idle(10);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** "Yes" of the confirmation on screen. */
    protected static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** The scanner the app opened, reading text as a frame decode does. */
    protected void scanCode(String text) {
        MipcaActivityCapture scanner = open(MipcaActivityCapture.class);
        scanner.handleDecode(text);
        idle(10);
        assertTrue("scanner still open", scanner.isFinishing());
    }

    /** The last SMS the phone sent, after the queue's spacing; the radio reports it sent. */
    protected static ShadowSmsManager.TextSmsParams smsOut() {
        idle(12_500);
        ShadowSmsManager.TextSmsParams sms = sentSms();
        assertNotNull("no SMS left", sms);
        try {
            finishSend(Activity.RESULT_OK);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        return sms;
    }

    /** Whether the app has asked for a new screen. */
    protected boolean screenOpened() {
        return shadowOf(app()).peekNextStartedActivity() != null;
    }
}
