package dradazo.itaffy.me.dradazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import java.util.function.Predicate;
import org.robolectric.shadows.ShadowAlertDialog;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.step.Step1Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import com.android.internal.telephony.ISms;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

/** Drives the app as its user does: the launcher Activity, the permission prompt, the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** A phone with SMS: the system's SMS service that SmsManager asks for the subscription (Robolectric has none); no SMS sent yet. */
    @Before
    public void phoneWithSms() {
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** Statics the app keeps for the process: a new test is a new process. */
    @After
    public void endProcess() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (DataCache.db != null) DataCache.db.close();
        DataCache.db = null;
        MainApplication.timecamp = 0;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A stored panel made current; pwd of 6 digits is the admin, 4 the user. */
    protected Map<String, Object> storePanel(String phone, String pwd) {
        Map<String, Object> device = new HashMap<String, Object>();
        device.put("id", "panel-1");
        device.put("name", "Home");
        device.put("country_code", "44");
        device.put("phone", phone);
        device.put("pwd", pwd);
        DataCache cache = new DataCache(app());
        DeviceUtils.saveDevice(cache, device);
        cache.putString("KEY_CURRENT_DEVICE", "panel-1");
        return device;
    }

    protected Activity splash;

    /** Opens the launcher Activity, answers the permission prompt as the user does, returns the screen it opens. */
    protected Activity start(boolean grant) {
        splash = Robolectric.buildActivity(IndexscreenActivity.class).setup().get();
        idle(1500);
        Activity prompt = open(com.ninetripods.aopermission.permissionlib.PermissionRequestActivity.class);
        shadowOf(app()).getNextStartedActivity(); // the system's permission dialog
        String[] asked = prompt.getIntent().getStringArrayExtra("permissions");
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            answers[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) shadowOf(app()).grantPermissions(asked);
        prompt.onRequestPermissionsResult(10, asked, answers);
        idle(100);
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    /** Types country code, panel phone and password into the set-up's first step, then taps Next. */
    protected static void fill(Step1Activity step1, String country, String phone, String pwd) {
        String[] texts = {country, phone, pwd};
        for (int row = 0; row < 3; row++) {
            ((EditText) step1.contentView.getChildAt(row).findViewById(R.id.cellEditText)).setText(texts[row]);
        }
        step1.dbf.nextBut.performClick();
        idle(10);
    }

    /** The Activity the app started last, created and shown, after checking it is the expected one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle(10);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees on the screen, in order. */
    public static List<String> screenTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The SMS that left last (destination, text, sent intent). */
    protected static ShadowSmsManager.TextSmsParams sentSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** Completes the last send as the radio does (Activity.RESULT_OK, or an error code), then lets the app run. */
    protected static void finishSend(int resultCode) throws Exception {
        sentSms().getSentIntent().send(resultCode);
        idle(100);
    }

    /** An SMS arriving as the system delivers it: SMS_RECEIVED with one GSM 7-bit SMS-DELIVER PDU. */
    protected void receiveSms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0); // protocol
        pdu.write(0); // GSM 7-bit
        pdu.write(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 7); // 2024-01-01 00:00:00
        pdu.write(body.length());
        int bits = 0, acc = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) pdu.write(acc & 0xFF);
        }
        if (bits > 0) pdu.write(acc);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        app().sendBroadcast(sms);
        idle(100);
    }

    /** Clicks the view showing this text (or the row holding it). */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle(10);
    }

    /** The visible TextView showing exactly this text, or null. */
    public static TextView find(View root, String text) {
        return (TextView) first(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first visible view in the tree that matches, or null. */
    public static View first(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the switch on the row that shows this text; returns it. */
    public static CompoundButton toggle(View root, String text) {
        View row = find(root, text);
        assertNotNull("not on screen: " + text, row);
        View button = null;
        while (button == null) button = first(row = (View) row.getParent(), v -> v instanceof CompoundButton);
        button.performClick();
        idle(10);
        return (CompoundButton) button;
    }

    /** The main page of this kind (Device Info, Home, Device Setting). */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T page(MainActivity main, Class<T> kind) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(page)) return (T) page;
        }
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    /** The message of the dialog on screen. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Answers the dialog on screen with this button (AlertDialog.BUTTON_POSITIVE, ...). */
    protected static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(10);
    }

    /** Answers the "Send commands" confirmation with this button. */
    protected static void answerSendCommands(int button) {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send commands", shadowOf(confirm).getMessage().toString());
        confirm.getButton(button).performClick();
        idle(10);
    }

    /** Lets the SMS queue run (sends leave 12 s apart) and returns the SMS that left last, or null. */
    protected static ShadowSmsManager.TextSmsParams nextSms() {
        idle(12500);
        return sentSms();
    }

    /** The current panel as stored. */
    protected Map<String, Object> device() {
        return DeviceUtils.getCurrentDeviceMap(new DataCache(app()));
    }

    /** Stores these values on the current panel: key, value, key, value... */
    protected void keep(Object... keyValues) {
        Map<String, Object> device = device();
        device.putAll(map(keyValues));
        DeviceUtils.saveDevice(new DataCache(app()), device);
    }

    /** A map of key, value, key, value... */
    protected static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** The data of the EventBus events with this tag, in the order the app posts them. */
    public static class Posted {
        private final String tag;
        public final List<Object> got = new ArrayList<Object>();

        public Posted(String tag) {
            this.tag = tag;
            EventBus.getDefault().register(this);
        }

        public void onEvent(Event event) {
            if (event.tag.equals(tag)) got.add(event.data);
        }
    }

    /** Lets the main looper and the app's background threads run until the condition holds (at most ~5 s). */
    protected static void poll(String what, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 250; i++) {
            idle(10);
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("never happened: " + what);
    }
}
