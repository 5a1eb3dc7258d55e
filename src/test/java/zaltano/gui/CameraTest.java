package zaltano.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hichip.control.HiCamera;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import dradazo.itaffy.me.dradazo.AppTest;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import hsl.p2pipcam.nativecaller.NativeCaller;

/** Screens over the camera stand-ins, whose answers come on their own threads. */
public abstract class CameraTest extends AppTest {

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
