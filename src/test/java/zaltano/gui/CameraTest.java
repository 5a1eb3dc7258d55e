package zaltano.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.hichip.control.HiCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.gui.accessory.ListIPCActivity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import hsl.p2pipcam.nativecaller.NativeCaller;

/** Screens over the camera stand-ins, whose answers come on their own threads. */
@Config(shadows = Rgb565Bitmap.class)
public abstract class CameraTest extends AppTest {

    protected ActivityController<ListIPCActivity> ipcList;

    /** The admin's (6 digits) or user's (4) panel with one camera whose key is given; the camera list shown. */
    protected ListIPCActivity hslList(String panelPwd, String key) {
        Map<String, Object> panel = storePanel("5550001", panelPwd);
        Map<String, Object> cam = new HashMap<String, Object>();
        cam.put("accessory_id", "cam-1");
        cam.put("accessory_name", "Door cam");
        cam.put("accessory_din_id", "21F00000001");
        cam.put("accessory_key", key);
        cam.put("accessory_wifi", true);
        panel.put("camera_accessory", new ArrayList<Object>(Arrays.asList(cam)));
        DeviceUtils.saveDevice(new DataCache(app()), panel);
        ipcList = Robolectric.buildActivity(ListIPCActivity.class).setup();
        return ipcList.get();
    }

    protected IPCMainActivity tapHsl() {
        clickText(ipcList.get().getWindow().getDecorView(), "Door cam");
        return open(IPCMainActivity.class);
    }

    protected IPCMainActivity liveHsl(String devID) {
        return liveHsl(devID, "123456");
    }

    protected IPCMainActivity liveHsl(String devID, String panelPwd) {
        NativeCaller.camera(devID).password = "abc123";
        hslList(panelPwd, devID + ":abc123");
        final IPCMainActivity ipc = tapHsl();
        poll("live view", () -> ipc.isConnect && ipc.findViewById(R.id.feature_view).isShown());
        return ipc;
    }

    protected void hslSettings(IPCMainActivity ipc) {
        ipc.findViewById(R.id.nav_bar_right_btn).performClick();
        assertEquals("IPC Setting", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    protected void hslSetting(IPCMainActivity ipc, String cell) {
        hslSettings(ipc);
        clickText(ipc.settingView, cell);
    }

    /** A camera's work still running when a test ends would write into the next test's store: let it finish. */
    @After
    public void settleCameras() throws Exception {
        drain(NativeCaller.class, "device");
        drain(HiCamera.class, "WORKER");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("HSL-render")) t.join(2000);
        }
    }

    private static void drain(Class<?> sdk, String executor) throws Exception {
        Field f = sdk.getDeclaredField(executor);
        f.setAccessible(true);
        ((ExecutorService) f.get(null)).submit(() -> { }).get(2, TimeUnit.SECONDS);
    }

    /** The stored accessory at index 0 of the current panel's list. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> stored(Context context, String list) {
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(new DataCache(context));
        return ((List<Map<String, Object>>) device.get(list)).get(0);
    }

    /** The message of the dialog on screen, "" when none shows. */
    public static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    public static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(10);
    }
}
