package zaltano.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import dradazo.itaffy.me.dradazo.util.Constants;
import hsl.p2pipcam.nativecaller.NativeCaller;

/** The HSL camera's live view, opened from the IP camera list. */
public class HslCameraTest extends CameraTest {

    @Test
    public void liveViewMovesListensTalksAndSnaps() {
        final NativeCaller.Camera cam = NativeCaller.camera("HSL-LIVE");
        final IPCMainActivity ipc = liveHsl("HSL-LIVE");
        final Context context = ipc;
        poll("thumbnail stored", () -> stored(context, "camera_accessory").get(Constants.ipcImageKey) != null);
        assertTrue(new File((String) stored(context, "camera_accessory").get(Constants.ipcImageKey)).isFile());

        clickText(ipc.getWindow().getDecorView(), "Move");
        View up = ipc.findViewById(R.id.up_btn);
        touch(up, MotionEvent.ACTION_DOWN, 5, 5);
        poll("moving up", () -> cam.lastPtz == 0);
        touch(up, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(1, cam.lastPtz);
        View down = ipc.findViewById(R.id.down_btn);
        touch(down, MotionEvent.ACTION_DOWN, 5, 5);
        poll("moving down", () -> cam.lastPtz == 2);
        touch(down, MotionEvent.ACTION_CANCEL, 5, 5); // the finger slid away: the camera stops too
        poll("stopped", () -> cam.lastPtz == 3);
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals(3, cam.lastPtz);
        View video = ipc.findViewById(R.id.glview);
        swipe(video, 50, 100, 260, 100);
        assertEquals(4, cam.lastPtz);

        ipc.findViewById(R.id.back_to_feature_btn).performClick();
        List<byte[]> played = new CopyOnWriteArrayList<byte[]>();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.add(audio));
        clickText(ipc.getWindow().getDecorView(), "Sound Off");
        assertTrue(cam.audio);
        poll("the camera's sound played", () -> played.size() == 1 && played.get(0).length == 640);
        View talk = ipc.findViewById(R.id.talk_btn);
        touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(cam.talk);
        poll("voice sent to the camera", () -> cam.talkBytes > 0);
        touch(talk, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(cam.talk);

        clickText(ipc.getWindow().getDecorView(), "Snapshot");
        poll("photo saved", () -> alertText().equals("Save the photo successfully"));
        String day = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        String[] photos = new File((String) stored(context, "camera_accessory").get(Constants.ipcImageKey)).getParentFile()
                .list((dir, name) -> name.startsWith("HSL-LIVE_" + day));
        assertEquals(1, photos.length);

        ipc.findViewById(R.id.nav_bar_left_btn).performClick();
        assertTrue(ipc.isFinishing());
        ipcList.pause().resume();
        assertTrue(screenTexts(ipcList.get().getWindow().getDecorView())
                .contains("LastOpen:" + stored(context, "camera_accessory").get(Constants.ipcUpdateTimeKey)));
    }

    @Test
    public void pinchZoomsTheVideo() {
        IPCMainActivity ipc = liveHsl("HSL-ZOOM");
        View video = ipc.findViewById(R.id.glview);
        int width = video.getWidth();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 10;
        at[1].x = 200;
        touch(video, MotionEvent.ACTION_DOWN, 10, 0);
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals((int) (width * 1.1), video.getLayoutParams().width);
    }

    @Test
    public void settingsReachTheCamera() throws Exception {
        NativeCaller.Camera cam = NativeCaller.camera("HSL-SET");
        IPCMainActivity ipc = liveHsl("HSL-SET");

        hslSetting(ipc, "SYNC with phone's timezone");
        poll("timezone set", () -> alertText().equals("MatiSight™'s timezone is synchronized with your smartphone."));
        assertTrue(cam.params.get(8213).contains("\"ntp_svr\":\"time.windows.com\""));

        hslSettings(ipc);
        ((android.widget.ToggleButton) ipc.settingView.findViewById(R.id.horizontal_flip_btn)).performClick();
        assertEquals("{\"param\":5,\"value\":2}", cam.params.get(8230));
        ((android.widget.ToggleButton) ipc.settingView.findViewById(R.id.motion_detect_btn)).performClick();
        poll("motion armed", () -> cam.params.containsKey(8215) && alertText().isEmpty());
        assertEquals(1, new org.json.JSONObject(cam.params.get(8215)).getInt("motion_armed"));

        cam.records.add(new NativeCaller.Record("a.avi", "2020-01-01 10:00:00", 100));
        hslSetting(ipc, "Format SD Card");
        assertEquals("Format SD Card?", alertText());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Are you sure format SD Card?", alertText());
        answer(AlertDialog.BUTTON_POSITIVE);
        poll("formatted", () -> alertText().equals("Format SD Card is completed"));
        assertTrue(cam.records.isEmpty());

        hslSetting(ipc, "Show QR Code");
        ReadCurrentPwdActivity qr = open(ReadCurrentPwdActivity.class);
        assertTrue(screenTexts(qr.getWindow().getDecorView()).containsAll(Arrays.asList("Door cam", "HSL-SET")));
        assertNotNull(((ImageView) qr.findViewById(R.id.qr_code_image)).getDrawable());
    }

    @Test
    public void motionDetectWithoutAlarmParametersEndsTheWait() {
        NativeCaller.camera("HSL-MD").params.put(8215, "unreadable"); // what the camera answers for its alarm
        IPCMainActivity ipc = liveHsl("HSL-MD");
        hslSettings(ipc);
        ((android.widget.ToggleButton) ipc.settingView.findViewById(R.id.motion_detect_btn)).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof android.app.ProgressDialog);
        poll("the wait ends", () -> !wait.isShowing());
    }

    @Test
    public void wifiIsCheckedThenSent() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412)));
        NativeCaller.Camera cam = NativeCaller.camera("HSL-WIFI");
        IPCMainActivity ipc = liveHsl("HSL-WIFI");
        hslSetting(ipc, "Wifi Setting");
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        type(form, R.id.ssid_value, "");
        press(form, AlertDialog.BUTTON_POSITIVE);
        assertEquals("empty ssid is forbidden", alertText());
        type(form, R.id.ssid_value, "Home");
        type(form, R.id.pwd_value, "secret1");
        type(form, R.id.pwd_again_value, "secret2");
        press(form, AlertDialog.BUTTON_POSITIVE);
        assertEquals("The two passwords you entered did not match", alertText());
        type(form, R.id.pwd_value, "");
        type(form, R.id.pwd_again_value, "");
        press(form, AlertDialog.BUTTON_POSITIVE);
        assertEquals("empty password is forbidden", alertText());
        assertTrue(form.isShowing());

        type(form, R.id.pwd_value, "secret1");
        type(form, R.id.pwd_again_value, "secret1");
        press(form, AlertDialog.BUTTON_POSITIVE);
        poll("wifi set", () -> alertText().equals("Finish setting, please restart your MatiSight™."));
        assertTrue(cam.params.get(8210).contains("\"wpa_psk\":\"secret1\""));
        assertTrue(cam.params.get(8210).contains("\"ssid\":\"Home\""));
    }

    @Test
    public void recordSearchPlaysThenSettingsAnswerAgain() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        NativeCaller.camera("HSL-REC").records.add(new NativeCaller.Record("rec1.avi", today + " 08:30:00", 2048));
        IPCMainActivity ipc = liveHsl("HSL-REC");
        hslSetting(ipc, "Play Record");
        RecordSearchActivity search = open(RecordSearchActivity.class);
        ListView rows = search.findViewById(R.id.pull_refresh_list);
        poll("recording listed", () -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        assertEquals(today + " 08:30:00", ((TextView) rows.getChildAt(0)).getText().toString());
        shadowOf(rows).performItemClick(0);
        RecordPlayActivity play = open(RecordPlayActivity.class);
        assertEquals("rec1.avi", ((TextView) play.findViewById(R.id.nav_bar_name_text)).getText().toString());
        poll("played to the end", () -> ((TextView) play.findViewById(R.id.play_btn)).getText().toString().equals("Play"));
        play.findViewById(R.id.nav_bar_left_btn).performClick();
        search.findViewById(R.id.nav_bar_left_btn).performClick();
        shadowOf(ipc).receiveResult(search.getIntent(), Activity.RESULT_CANCELED, null);

        hslSetting(ipc, "SYNC with phone's timezone");
        poll("timezone set", () -> alertText().equals("MatiSight™'s timezone is synchronized with your smartphone."));
    }

    @Test
    public void newCameraGetsTheStoredPasswordThenConnects() {
        NativeCaller.Camera cam = NativeCaller.camera("HSL-NEW");
        hslList("123456", "HSL-NEW:abc123");
        IPCMainActivity first = tapHsl();
        poll("initialised", () -> alertText().equals("IPC Initializing,Please connect again 1 minute later"));
        assertEquals("abc123", cam.password);
        first.findViewById(R.id.nav_bar_left_btn).performClick();
        IPCMainActivity again = tapHsl();
        poll("live view", () -> again.isConnect && again.findViewById(R.id.feature_view).isShown());
    }

    @Test
    public void wrongPasswordIsReported() {
        NativeCaller.camera("HSL-BAD").password = "other";
        hslList("123456", "HSL-BAD:abc123");
        IPCMainActivity ipc = tapHsl();
        poll("refused", () -> alertText().equals("IPC ID or Password Error"));
        assertEquals("other", NativeCaller.camera("HSL-BAD").password);
        assertFalse(ipc.isConnect);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(alert, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(alert.isShowing());
        ipc.findViewById(R.id.nav_bar_left_btn).performClick();
        idle(61000);
        assertEquals("", alertText()); // a closed screen shows no time-out
    }

    @Test
    public void refusedCameraIsReleasedAtTheTimeOut() {
        NativeCaller.camera("HSL-OUT").password = "other";
        hslList("123456", "HSL-OUT:abc123");
        tapHsl();
        poll("refused", () -> alertText().equals("IPC ID or Password Error"));
        idle(61000);
        assertEquals("Failed to connect to MatiSight™, please make sure the WLAN/Cellular Data is working.", alertText());
        assertEquals(0, IPCMainActivity.userid); // the camera's session was stopped and destroyed
    }

    @Test
    public void unreachableCameraTimesOut() {
        hslList("123456", ":abc123");
        tapHsl();
        idle(61000);
        assertEquals("Failed to connect to MatiSight™, please make sure the WLAN/Cellular Data is working.", alertText());
    }

    @Test
    public void userSettingsOfferOnlyPlayRecord() {
        IPCMainActivity ipc = liveHsl("HSL-USER", "1234");
        hslSettings(ipc);
        assertEquals(Arrays.asList("Play Record"), screenTexts(ipc.settingView));
    }

    @Test
    public void screenWithoutCameraIdCloses() {
        Intent intent = new Intent(app(), IPCMainActivity.class).putExtra("userPwd", "123456");
        ActivityController<IPCMainActivity> screen = Robolectric.buildActivity(IPCMainActivity.class, intent).setup();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
