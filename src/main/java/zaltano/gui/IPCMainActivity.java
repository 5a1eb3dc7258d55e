/*
 * Drives a live view of one network camera through a native P2P SDK. Launch extras supply the
 * device ID, password and feature flags. connectIPC opens the device on a background thread.
 * Status codes from BridgeService reach HandlerReceiveHandle, which starts streaming into the
 * GLSurfaceView through MyRender and then either pushes first-time setup parameters or requests
 * the current ones. Parameter replies are cached in callBack_getParam and end waits in
 * callBack_setParam. Touch controls, push-to-talk, snapshots and the settings dialog become
 * NativeCaller commands on the static userid, which destroyConnection releases on destroy or after
 * the 60 second connect timeout.
 */
package zaltano.gui;

import dradazo.itaffy.me.dradazo.gui.BaseActivity;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Constants;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import config.AppConstants;

import com.dinsafe.magictrlair.iget.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hsl.p2pipcam.activity.BridgeService;
import hsl.p2pipcam.activity.DeviceStatusListener;
import hsl.p2pipcam.activity.MyRender;
import hsl.p2pipcam.activity.PlayListener;
import hsl.p2pipcam.activity.SettingsListener;
import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.nativecaller.NativeCaller;
import hsl.p2pipcam.util.AudioPlayer;
import hsl.p2pipcam.util.CustomAudioRecorder;
import hsl.p2pipcam.util.CustomBuffer;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import zaltano.util.ImageUtil;
import zaltano.util.LocaleStrings;
import zaltano.util.RandomStringUtil;

import com.keyparser.DeviceKeyParser;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the BridgeService listener interfaces and the recorder callback, so the native layer
 * calls back into this activity for device status, parameter replies, frames, audio samples and
 * microphone data, and each callback reads or writes the same fields the UI code uses.
 */
public class IPCMainActivity extends BaseActivity  implements DeviceStatusListener,MyRender.RenderListener,PlayListener,SettingsListener,CustomAudioRecorder.AudioRecordResult{
    /**
     * Handle of the current native connection. Because it is static, every instance shares it. It
     * is 0 when no connection is held and is assigned only after both create and open succeed. The
     * password-error path sets it to -1 after destroying an instance. Commands and queries in this
     * class pass it as their handle.
     */
    public static long userid;
    GLSurfaceView glView;
    RelativeLayout moveView;
    LinearLayout featureView;
    FrameLayout controlView;
    MyRender myRender;
    AudioPlayer audioPlayer;
    /**
     * Queue between callBackAudioData and audioPlayer. It is cleared whenever playback starts or
     * stops. Together with a nonzero userid, its presence tells destroyConnection that there is a
     * session to release.
     */
    CustomBuffer AudioBuffer;
    /**
     * Microphone recorder whose output reaches AudioRecordData; only the talk button starts and
     * stops it.
     */
    CustomAudioRecorder customAudioRecorder;
    ToggleButton soundBtn;
    EditText ssidTextView;
    EditText pwdTextView;
    EditText pwdAgainTextView;
    RelativeLayout navBar;
    LinearLayout moveLayout;
    LinearLayout talkLayout;
    LinearLayout soundLayout;
    /**
     * Both panels are inflated once and reused; each time one is shown, it is first detached from
     * the dialog that last held it.
     */
    View settingView;
    View wifiView;
    ImageButton settingBtn;
    Button moveBtn;
    Button talkBtn;
    /**
     * Current settings dialog; every cell action dismisses it and sets it to null before doing its
     * own work.
     */
    AlertDialog settingDialog;
    /**
     * One field holds whichever wait dialog is current. Each new wait dialog replaces it, and
     * parameter replies, the connect timeout and initComplete dismiss whatever it holds and set it
     * to null.
     */
    ProgressDialog progressDialog;
    /**
     * Latest parameter replies cached by callBack_getParam; each stays null until its reply
     * arrives, and malformed JSON sets it back to null.
     */
    JSONArray wifiArray;
    JSONObject camParamJSONObject;
    JSONObject alarmParamJSONObject;
    JSONObject statusParamJSONObject;
    ToggleButton horizontalFlipBtn;
    ToggleButton verticalFlipBtn;
    ToggleButton motionDetectBtn;
    /**
     * True after the connection was reopened with an empty password following an authentication
     * failure. It makes the success path push the first-time setup parameters, and it makes
     * callBack_setParam react only to the 8194 reply.
     */
    boolean isInit = false;
    /**
     * Set on the first authentication failure; a second failure while it is true ends the attempt
     * with an error dialog instead of retrying.
     */
    boolean errorPwd = false;
    /**
     * The Wi-Fi dialog, captured by its Confirm handler so the same dialog can be allowed to close
     * and then dismissed once the input passes validation.
     */
    DialogInterface dialogInterface;
    /**
     * Read from the intent. When false, the Wi-Fi cell and its divider are hidden and the connect
     * message leaves out the wireless hint.
     */
    boolean isWifi = false;
    /**
     * Becomes true in initComplete or at the end of first-time setup. Until then the settings
     * button, Wi-Fi setup, time zone sync, formatting, the motion toggle and swipe gestures do
     * nothing, and the 60 second timeout checks it.
     */
    boolean isConnect = false;
    /**
     * Remembers whether speaker playback is wanted, so push-to-talk can pause playback while
     * recording and resume it afterwards.
     */
    boolean isPlaySound = false;
    //是否已经截取初始化图片
    boolean isInitTakePicture = true;
    /**
     * Rebuilt from readQRcodeImageStr each time Show QR Code is tapped and handed to the next
     * screen as a parcelable.
     */
    Bitmap QRcodeBitmap;
    Bitmap newQRcodeBitmap;

    /**
     * SSID of the phone's current Wi-Fi connection with the quotes removed; it only prefills the
     * Wi-Fi dialog and is null when unavailable.
     */
    String ssid;
    /**
     * Camera password from the intent. connectIPC will not start without it, and first-time setup
     * writes it back to the camera as the admin password.
     */
    String pwd;
    String name;
    String userPwd;
    /**
     * Its length picks the settings panel: exactly four characters gives the reduced user-mode
     * panel, any other length the full one. It must be present, because onCreate and the settings
     * button both call length() on it.
     */
    String userPhone;
    String devID;
    //记录设备的功能
    private int ipc_move;
    private int ipc_monitor;
    private int ipc_talk;
    private int ipc_wave;
    //记录配件的参数
    public HashMap<String, Object> mDataMap;
    /**
     * JSON form of mDataMap that becomes the QR code content; it is derived at launch and again
     * when a child screen returns RESULT_OK.
     */
    String readQRcodeImageStr;
    /**
     * Finger spacing in pixels for pinch detection. lastDistance moves forward only when a 10
     * pixel step triggers a resize, so a slow spread builds up until it crosses the threshold.
     */
    private float currentDistance;
    private float lastDistance;
    /**
     * Position of the first pointer at each down event and at the latest move, compared on release
     * to choose between turning the camera and panning the zoomed view.
     */
    float mPosX, mPosY, mCurPosX, mCurPosY;
    /**
     * Shared by all four arrow buttons; a new press cancels the previous repeat before starting
     * its own, so only one direction repeats at a time.
     */
    Timer timer;
    /**
     * Flip state mirrored from the camera's 8229 reply and from the two toggles; setFlip combines
     * both flags into one value.
     */
    private boolean horizontalFlip;
    private boolean verticalFlip;
    /**
     * Set once two pointers are seen and cleared on release while connected; while set, a release
     * pans the view instead of turning the camera.
     */
    private boolean isZoom = false;
    /**
     * Values compared with the status field in the GET_PARAM_STATUS_CODE branch of
     * HandlerPostHandle; a match shows the firmware reminder.
     */
    private String[] promptArray = new String[]{"", "", "", "",
            ""};
    /**
     * Releases the native connection before dropping the render and audio references, because
     * destroyConnection still calls audioPlayer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyConnection();
        glView = null;
        myRender = null;
        audioPlayer = null;
    }
    /**
     * Stops the stream and audio before stopping and destroying the native instance, then empties
     * the audio buffer and stops playback. Resetting userid to 0 turns later ipcMove calls into
     * no-ops, and a second call to this method does nothing.
     */
    private void destroyConnection(){
        if (userid != 0 && AudioBuffer != null) { // this screen's connection, logged in or not
            NativeCaller.StopStream(userid);
            NativeCaller.StopAudio(userid);
            NativeCaller.Stop(userid);
            NativeCaller.DestroyInstance(userid);
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStop();
            userid = 0;
        }
    }
    /**
     * The order matters. Views must exist before initIPCInfo writes the name and backInitIPCInfo
     * hides features, the settings view must exist before setButtonOnClick wires it, and
     * initGLView must create myRender before connectIPC starts the session that renders into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipcactivity_main);

        // The service is started and this activity registered for status and settings callbacks
        // before connectIPC runs, so the connection's first callbacks have a receiver.
        startService(new Intent(this, BridgeService.class));
        BridgeService.setDeviceStatusListener(this);
        BridgeService.setSettingsListener(this);

        initView();
        initLanguage();
        initIPCInfo();
        backInitIPCInfo();
        // A four-character userPwd selects the reduced user-mode panel; any other length builds
        // the full settings panel.
        if (userPwd.length() != 4) {
            initSettingView();
        }else{
            setUserModeinitSettingView();
        }
        initWifiView();
        setButtonOnClick();
        initGLView();
        connectIPC();
    }
    /**
     * Replaces the LocaleStrings translation tables with JSON maps taken from the intent, parsed
     * by Gson into plain Maps; every later translate call reads them.
     */
    private  void initLanguage() {
        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        try {
            // When the intent has no extras, getExtras returns null and the exception ends the
            // method here with both tables unchanged; malformed JSON likewise leaves the remaining
            // tables as they were.
            String langStr = extras.getString("langStr");
            if (langStr != null)
            {
            	LocaleStrings.primaryTable = gson.fromJson(langStr, Map.class);
            }
            String defaultLangStr = extras.getString("defaultLangStr");
            if (defaultLangStr != null)
           {
            	LocaleStrings.fallbackTable = gson.fromJson(defaultLangStr, Map.class);
            }
        }
        catch (Exception e) {}
    }
    /**
     * Copies the launch extras into fields. Each read has its own try, so a failure on one key
     * falls back to the value in its catch without affecting the others.
     */
    private void initIPCInfo(){
        Bundle extras = getIntent().getExtras();
        try {
            devID = extras.getString("devID");
        }catch (Exception e){
            devID = null;
        }
        try {
            pwd = extras.getString("pwd");
        }catch (Exception e){
            pwd = null;
        }
        try {
            name = extras.getString("name");
        }catch (Exception e){
            name = null;
        }

        if (name != null) {
            TextView nameTextView = (TextView)findViewById(R.id.nav_bar_name_text);
            nameTextView.setText(name);
        }
        try {
            isWifi = extras.getBoolean("wifi");
        }catch (Exception e){
            isWifi = false;
        }
        //获取传过来的二维码信息
        try{
            // Complex map key serialization makes Gson write keys that are not plain strings as
            // structured JSON rather than their toString() form, and that JSON string is what the
            // QR code encodes.
            mDataMap = (HashMap<String, Object>) extras.getSerializable("mDataMap");
            readQRcodeImageStr = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(mDataMap);
        }catch (Exception e){
            readQRcodeImageStr = null;
        }
        try {
            userPwd = extras.getString("userPwd");
        }catch (Exception e){
            userPwd = null;
        }
        try {
            userPhone = extras.getString("userPhone");
        }catch (Exception e){
            userPhone = null;
        }
        //初始化时，先默认按照有移动和对讲功能
        try {
            ipc_move = extras.getInt("accessory_ipc_move");
        }catch (Exception e){
            ipc_move = 1;
        }
        try {
            ipc_monitor = extras.getInt("accessory_ipc_monitor");
        }catch (Exception e){
            ipc_monitor = 1;
        }
        try {
            ipc_talk = extras.getInt("accessory_ipc_talk");
        }catch (Exception e){
            ipc_talk = 1;
        }
        try {
            ipc_wave = extras.getInt("accessory_ipc_wave");
        }catch (Exception e){
            ipc_wave = 0;
        }
    }
    /**
     * Builds the full settings panel once, and the settings button reuses the same view for every
     * dialog it shows. Actions that open another screen or dialog first dismiss the settings
     * dialog and null the field.
     */
    private void initSettingView(){
        settingView = LayoutInflater.from(this).inflate(R.layout.setting, null);
        TextView sync_timezone_text = (TextView)settingView.findViewById(R.id.sync_timezone_text);
        sync_timezone_text.setText(LocaleStrings.translate("SYNC with phone's timezone"));
        LinearLayout sync_timezone_cell = (LinearLayout)settingView.findViewById(R.id.sync_timezone_cell);
        sync_timezone_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                syncTimezone();
            }
        });

        LinearLayout set_wifi_cell = (LinearLayout)settingView.findViewById(R.id.set_wifi_cell);
        // Wi-Fi setup is offered only for cameras flagged as wireless; otherwise the cell and its
        // divider are hidden and no click handler is attached.
        if (isWifi == true) {
            set_wifi_cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingDialog.dismiss();
                    settingDialog = null;
                    setWifi();
                }
            });
            TextView set_wifi_text = (TextView)settingView.findViewById(R.id.set_wifi_text);
            set_wifi_text.setText(LocaleStrings.translate("Wifi Setting"));
        }else{
            set_wifi_cell.setVisibility(View.GONE);
            LinearLayout set_wifi_line=(LinearLayout)settingView.findViewById(R.id.set_wifi_line);
            set_wifi_line.setVisibility(View.GONE);
        }

        TextView horizontal_flip_text = (TextView)settingView.findViewById(R.id.horizontal_flip_text);
        horizontal_flip_text.setText(LocaleStrings.translate("Horizontal Flip"));
        horizontalFlipBtn = (ToggleButton)settingView.findViewById(R.id.horizontal_flip_btn);
        // setChecked also fires this listener when the state changes. When the settings button
        // syncs the toggle from horizontalFlip, a command is sent only if the toggle differed, and
        // that command carries the current combined state.
        horizontalFlipBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    horizontalFlip = true;
                    setFlip();
                }else{
                    horizontalFlip = false;
                    setFlip();
                }
            }
        });

        TextView vertical_flip_text = (TextView)settingView.findViewById(R.id.vertical_flipt_text);
        vertical_flip_text.setText(LocaleStrings.translate("Vertical Flip"));
        verticalFlipBtn = (ToggleButton)settingView.findViewById(R.id.vertical_flipt_btn);
        // Same pattern as the horizontal toggle: each change sends the combined flip value, not
        // just the vertical part.
        verticalFlipBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    verticalFlip = true;
                    setFlip();
                }else{
                    verticalFlip = false;
                    setFlip();
                }
            }
        });

        TextView format_text = (TextView)settingView.findViewById(R.id.format_text);
        format_text.setText(LocaleStrings.translate("Format SD Card"));
        LinearLayout format_cell = (LinearLayout)settingView.findViewById(R.id.format_cell);
        // Formatting needs two separate confirmations, and only the second Yes reaches
        // formatSDCard, which still checks isConnect itself.
        format_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                new AlertDialog.Builder(IPCMainActivity.this).setTitle(LocaleStrings.translate("Warning")).setMessage(LocaleStrings.translate("Format SD Card?"))
                        .setPositiveButton(LocaleStrings.translate("Yes"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new AlertDialog.Builder(IPCMainActivity.this).setTitle(LocaleStrings.translate("Warning")).setMessage(LocaleStrings.translate("Are you sure format SD Card?"))
                                        .setPositiveButton(LocaleStrings.translate("Yes"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                formatSDCard();
                                            }
                                        }).setNegativeButton(LocaleStrings.translate("No"), null).show();
                            }
                        }).setNegativeButton(LocaleStrings.translate("No"), null).show();
            }
        });

        TextView motion_detect_text = (TextView)settingView.findViewById(R.id.motion_detect_text);
        motion_detect_text.setText(LocaleStrings.translate("Motion Detect"));
        motionDetectBtn = (ToggleButton)settingView.findViewById(R.id.motion_detect_btn);
        // This is a click listener rather than a checked-change listener, so the setChecked call
        // made when the panel opens sends nothing; only a user tap does.
        motionDetectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, a tap only flips the toggle locally and nothing reaches
                // the camera.
                if (isConnect == true) {
                    progressDialog = ProgressDialog.show(IPCMainActivity.this, "", LocaleStrings.translate("Please wait"), true, false);
                    // Edits the cached 8216 object in place, clears every schedule slot to -1 and
                    // sends the result under 8215. The wait dialog is closed by callBack_setParam
                    // when the 8215 reply arrives.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (motionDetectBtn.isChecked() == true) {
                                    alarmParamJSONObject.put("motion_armed", 1);
                                }else{
                                    alarmParamJSONObject.put("motion_armed", 0);
                                }
                                alarmParamJSONObject.put("schedule_fri_0", -1);
                                alarmParamJSONObject.put("schedule_fri_1", -1);
                                alarmParamJSONObject.put("schedule_fri_2", -1);
                                alarmParamJSONObject.put("schedule_mon_0", -1);
                                alarmParamJSONObject.put("schedule_mon_1", -1);
                                alarmParamJSONObject.put("schedule_mon_2", -1);
                                alarmParamJSONObject.put("schedule_sat_0", -1);
                                alarmParamJSONObject.put("schedule_sat_1", -1);
                                alarmParamJSONObject.put("schedule_sat_2", -1);
                                alarmParamJSONObject.put("schedule_sun_0", -1);
                                alarmParamJSONObject.put("schedule_sun_1", -1);
                                alarmParamJSONObject.put("schedule_sun_2", -1);
                                alarmParamJSONObject.put("schedule_thu_0", -1);
                                alarmParamJSONObject.put("schedule_thu_1", -1);
                                alarmParamJSONObject.put("schedule_thu_2", -1);
                                alarmParamJSONObject.put("schedule_tue_0", -1);
                                alarmParamJSONObject.put("schedule_tue_1", -1);
                                alarmParamJSONObject.put("schedule_tue_2", -1);
                                alarmParamJSONObject.put("schedule_wed_0", -1);
                                alarmParamJSONObject.put("schedule_wed_1", -1);
                                alarmParamJSONObject.put("schedule_wed_2", -1);
                                NativeCaller.SetParam(userid, 8215, alarmParamJSONObject.toString());
                            } catch (Exception e) { // no alarm parameters from the camera: nothing sent, no wait
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });

        //显示IPC中已保存视屏的内容
        TextView play_record_text = (TextView)settingView.findViewById(R.id.play_record_text);
        play_record_text.setText(LocaleStrings.translate("Play Record"));
        LinearLayout play_record_cell = (LinearLayout)settingView.findViewById(R.id.play_record_cell);
        play_record_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;

                // Puts the feature bar back in case the move panel was open, so the screen is in
                // the feature state when the record screen returns.
                moveView.setVisibility(View.INVISIBLE);
                featureView.setVisibility(View.VISIBLE);
                // The first branch syncs playback with the toggle, and the second stops playback
                // if it is now on. Whatever the toggle showed, audio ends up stopped and the
                // toggle off before the record screen opens.
                if(soundBtn.isChecked()){
                    isPlaySound = true;
                    AudioBuffer.ClearAll();
                    audioPlayer.AudioPlayStart();
                    NativeCaller.StartAudio(userid , 1);
                }else{
                    isPlaySound = false;
                    NativeCaller.StopAudio(userid );
                    AudioBuffer.ClearAll();
                    audioPlayer.AudioPlayStop();
                }
                if (isPlaySound == true) {
                    isPlaySound = false;
                    NativeCaller.StopAudio(userid );
                    AudioBuffer.ClearAll();
                    audioPlayer.AudioPlayStop();
                    soundBtn.setChecked(false);
                }
                // The live stream is stopped while the record screen is open; onActivityResult
                // restarts it with the same arguments LoadTask uses.
                NativeCaller.StopStream(userid);
                pushViewControllerForResult(RecordSearchActivity.class, null, true, 1);
            }
        });
        //显示当前的二维码
        TextView read_current_text = (TextView)settingView.findViewById(R.id.read_current_text);
        read_current_text.setText(LocaleStrings.translate("Show QR Code"));
        LinearLayout read_current_pwd = (LinearLayout)settingView.findViewById(R.id.read_current_pwd);
        read_current_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                //直接将二维码的图片传过去
                QRcodeBitmap = ImageUtil.createQrCode(readQRcodeImageStr);
                Bundle bundle = new Bundle();
                bundle.putString("devID",devID);
                bundle.putString("pwd",pwd);
                bundle.putString("name",name);
                bundle.putParcelable("bitmap", QRcodeBitmap);
                pushViewControllerForResult(ReadCurrentPwdActivity.class, bundle, true, 1);
            }
        });
        //设置新的二维码
        TextView generate_new_text = (TextView)settingView.findViewById(R.id.generate_new_text);
        generate_new_text.setText(LocaleStrings.translate("New QR Code"));
        LinearLayout generate_new_pwd = (LinearLayout)settingView.findViewById(R.id.generate_new_pwd);
        generate_new_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("devID", devID);

                // Joins a fresh six-character password to the device ID as devID:password and
                // passes that through DeviceKeyParser.decode. The result is stored under
                // mDataMap's key entry before the next screen returns, while readQRcodeImageStr is
                // re-derived only on RESULT_OK.
                String newPwdStr = RandomStringUtil.randomString(6);
                bundle.putString("pwd", newPwdStr);

                String newQRcodeImageStr = devID + ":" + newPwdStr;
                String faceKey = DeviceKeyParser.decode(newQRcodeImageStr);
                mDataMap.put("key", faceKey);
                bundle.putSerializable("mDataMap", mDataMap);
                pushViewControllerForResult(GenerateNewPwdActivity.class, bundle, true, 1);
            }
        });
    }
    //返回后重新开启视频流
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Runs for every child screen whatever the request or result code: it registers this
        // activity as the settings listener again and restarts the live stream.
        BridgeService.setSettingsListener(this);
        NativeCaller.StartStream(userid , 10 , 1);
        //新的二维码生效后，显示的二维码随之更新
        if (resultCode == RESULT_OK) {
            readQRcodeImageStr = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(mDataMap);
        }
    }
    /**
     * Builds the Wi-Fi dialog view once, prefilled with the phone's current SSID; setWifi detaches
     * it from its old parent each time it is shown.
     */
    private void initWifiView(){
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        try {
            ssid = wifiInfo.getSSID();
            // The platform reports the SSID wrapped in double quotes, which are stripped to leave
            // the bare name. If connection info or the SSID is missing, the catch leaves the field
            // empty.
            ssid = ssid.replaceAll("\"","");
        }catch (Exception e){
            ssid = null;
        }
        wifiView = LayoutInflater.from(this).inflate(R.layout.set_wifi, null);
        TextView ssid_label = (TextView)wifiView.findViewById(R.id.ssid_label);
        ssid_label.setText(LocaleStrings.translate("SSID"));
        TextView pwd_label = (TextView)wifiView.findViewById(R.id.pwd_label);
        pwd_label.setText(LocaleStrings.translate("Password"));
        TextView pwd_again_label = (TextView)wifiView.findViewById(R.id.pwd_again_label);
        pwd_again_label.setText(LocaleStrings.translate("Password Again"));
        ssidTextView = (EditText)wifiView.findViewById(R.id.ssid_value);
        if (ssid != null) {
            ssidTextView.setText(ssid);
        }
        pwdTextView = (EditText) wifiView.findViewById(R.id.pwd_value);
        // Both password fields mask their input; Confirm compares their texts.
        pwdTextView.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdTextView.requestFocus();
        pwdAgainTextView = (EditText) wifiView.findViewById(R.id.pwd_again_value);
        pwdAgainTextView.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    /**
     * Caches the views used across the class. The move panel and the feature bar both start
     * invisible, and initComplete shows the feature bar.
     */
    private void initView(){
        navBar = (RelativeLayout)findViewById(R.id.nav_bar);
        controlView = (FrameLayout)findViewById(R.id.control_view);
        featureView = (LinearLayout)findViewById(R.id.feature_view);
        moveView = (RelativeLayout)findViewById(R.id.move_view);
        moveBtn = (Button)findViewById(R.id.move_btn);
        talkBtn = (Button)findViewById(R.id.talk_btn);
        soundBtn = (ToggleButton)findViewById(R.id.sound_btn);
        settingBtn = (ImageButton)findViewById(R.id.nav_bar_right_btn);
        moveLayout = (LinearLayout)findViewById(R.id.move_btn_layout);
        talkLayout = (LinearLayout)findViewById(R.id.talk_btn_layout);
        soundLayout = (LinearLayout)findViewById(R.id.sound_btn_layout);
        moveView.setVisibility(View.INVISIBLE);
        featureView.setVisibility(View.INVISIBLE);
    }
    //根据返回值，判断设备的功能都有哪些，从而控制按键的使用和隐藏
    private void backInitIPCInfo(){
        Log.i("123", ""+ipc_move+" | " + "monitor = " + ipc_monitor+" | "+"talk = " + ipc_talk);
        // A flag of 0 hides a control: move hides both the move panel and its button, monitor
        // hides the talk button, and talk hides the sound button.
        if (ipc_move == 0) {
            moveView.setVisibility(View.GONE);
            moveLayout.setVisibility(View.GONE);
        }
        if (ipc_monitor == 0) {
            talkLayout.setVisibility(View.GONE);
        }
        if (ipc_talk == 0) {
            soundLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Wires every control on the main screen. The arrow buttons and push-to-talk act on raw touch
     * events rather than clicks, so they can start on press and stop on release.
     */
    private void setButtonOnClick(){
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断ipc连接情况，如果未连接上ipc，不能弹出参数设置对话框
                if (isConnect == false) {
                    return;
                }
                // Only the full panel has the flip and motion toggles; in user mode those fields
                // are never assigned, so this block is skipped.
                if (userPwd.length() != 4) {
                    try {
                        // The motion toggle mirrors motion_armed from the last 8216 reply; a
                        // missing object or key leaves it unchecked.
                        String flag = alarmParamJSONObject.get("motion_armed").toString();
                        if (flag.equals("1")) {
                            motionDetectBtn.setChecked(true);
                        }else {
                            motionDetectBtn.setChecked(false);
                        }
                    }catch (Exception e){
                        motionDetectBtn.setChecked(false);
                    }
                    Log.i("123", "settingBtn.horizontalFlip = " + horizontalFlip + " | " + "verticalFlip = " + verticalFlip);
                    //更新参数设置对话框的第一个cell的状态
                    horizontalFlipBtn.setChecked(horizontalFlip);
                    //更新参数设置对话框的第二个cell的状态
                    verticalFlipBtn.setChecked(verticalFlip);
                }
                // A view can have only one parent, so the reused settings view is detached from
                // the previous dialog before being set on a new one.
                ViewGroup parent = (ViewGroup) settingView.getParent();
                if (parent != null) {
                    parent.removeView(settingView);
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(IPCMainActivity.this);
                dialog.setTitle(LocaleStrings.translate("IPC Setting"));
                dialog.setView(settingView);
                dialog.setNegativeButton(LocaleStrings.translate("Cancel"), null);
                settingDialog = dialog.show();
                // AlertDialog buttons exist only once the dialog is shown, so the negative button
                // is resized to 20 dip after show().
                settingDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }
        });
        //设置返回按键
        Button leftBtn = (Button)findViewById(R.id.nav_bar_left_btn);
        leftBtn.setText(LocaleStrings.translate("Back"));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popViewController(true);
            }
        });
        //设置中间移动按键
        moveBtn.setText(LocaleStrings.translate("Move"));
        moveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener already runs on the UI thread; the runnable just swaps the feature
                // bar for the move panel.
                runOnUiThread(new Runnable() {
                    public void run() {
                        featureView.setVisibility(View.INVISIBLE);
                        moveView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        //从移动控制界面返回功能界面
        ImageButton backToFeatureBtn = (ImageButton)findViewById(R.id.back_to_feature_btn);
        backToFeatureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        moveView.setVisibility(View.INVISIBLE);
                        featureView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Returning false lets normal click handling run after the alpha change, so the button
        // dims while pressed and still receives its click.
        backToFeatureBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == event.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                }else if (event.getAction() == event.ACTION_UP) {
                    v.setAlpha(1.0f);
                }
                return false;
            }
        });
        //控制界面的箭头按键
        ImageButton upBtn = (ImageButton)findViewById(R.id.up_btn);
        // While an arrow is held, it sends its even command at once and then every 200 ms from a
        // Timer thread. Release or cancel stops the timer and sends the next odd command once. Up
        // uses 0x00 and 0x01, down 0x02 and 0x03, left 0x04 and 0x05, right 0x06 and 0x07.
        upBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        // Cancelling the shared timer first stops two directions repeating
                        // together if another button was still held.
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ipcMove(0x00);
                            }
                        }, 0, 200);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        if (timer != null) timer.cancel();
                        timer = null;
                        ipcMove(0x01);
                        break;
                }
                return false;
            }
        });
        ImageButton downBtn = (ImageButton)findViewById(R.id.down_btn);
        downBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ipcMove(0x02);
                            }
                        }, 0, 200);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        if (timer != null) timer.cancel();
                        timer = null;
                        ipcMove(0x03);
                        break;
                }
                return false;
            }
        });
        ImageButton leftBtn1 = (ImageButton)findViewById(R.id.left_btn);
        leftBtn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ipcMove(0x04);
                            }
                        }, 0, 200);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        if (timer != null) timer.cancel();
                        timer = null;
                        ipcMove(0x05);
                        break;
                }
                return false;
            }
        });
        ImageButton rightBtn = (ImageButton)findViewById(R.id.right_btn);
        rightBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ipcMove(0x06);
                            }
                        }, 0, 200);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        if (timer != null) timer.cancel();
                        timer = null;
                        ipcMove(0x07);
                        break;
                }
                return false;
            }
        });
        //设置中间截屏按键
        Button snapshotBtn = (Button)findViewById(R.id.snapshot_btn);
        snapshotBtn.setText(LocaleStrings.translate("Snapshot"));
        snapshotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the renderer for one frame, which comes back through takePicture; once the
                // initial thumbnail has been taken, that frame is saved as a full-size photo.
                myRender.setTakePicture(true);
            }
        });
        soundBtn.setText(LocaleStrings.translate("Sound Off"));
        soundBtn.setTextOn(LocaleStrings.translate("Sound On"));
        soundBtn.setTextOff(LocaleStrings.translate("Sound Off"));
        // A ToggleButton flips its checked state before onClick runs, so the handler reads the new
        // state; when there is no audio player yet, the flip is undone.
        soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayer != null) {
                    // Starting empties the buffer before playback begins; stopping halts the
                    // native audio feed before the buffer is cleared and the player stopped.
                    if(soundBtn.isChecked()){
                        isPlaySound = true;
                        AudioBuffer.ClearAll();
                        audioPlayer.AudioPlayStart();
                        NativeCaller.StartAudio(userid , 1);
                    }else{
                        isPlaySound = false;
                        NativeCaller.StopAudio(userid );
                        AudioBuffer.ClearAll();
                        audioPlayer.AudioPlayStop();
                    }
                }else {
                    soundBtn.setChecked(!soundBtn.isChecked());
                }
            }
        });
        talkBtn.setText(LocaleStrings.translate("Talk"));
        // A press pauses speaker playback if it was on, then opens the talk channel and starts
        // recording, and AudioRecordData forwards the microphone data. Release reverses this and
        // resumes playback only if isPlaySound is still set.
        talkBtn.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(isPlaySound)
                        {
                            NativeCaller.StopAudio(userid );
                            AudioBuffer.ClearAll();
                            audioPlayer.AudioPlayStop();
                        }
                        NativeCaller.StartTalk(userid);
                        customAudioRecorder.StartRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        NativeCaller.StopTalk(userid);
                        customAudioRecorder.StopRecord();
                        if(isPlaySound)
                        {
                            AudioBuffer.ClearAll();
                            audioPlayer.AudioPlayStart();
                            NativeCaller.StartAudio(userid , 1);
                        }
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Called from Timer threads and swipe handling; it sends nothing while userid is 0, the value
     * destroyConnection leaves.
     */
    private void ipcMove(int command){
        if (userid != 0) {
            NativeCaller.PtzControl(userid, command);
        }
    }
    /**
     * Sizes the video view to the screen width at 4:3, so 1080 pixels wide gives 810 high, and
     * installs the touch handler for pinch zoom, panning and swipe-to-turn before attaching the
     * renderer.
     */
    private void initGLView(){
        glView = (GLSurfaceView) findViewById(R.id.glview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutParams linearParams = (LayoutParams) glView.getLayoutParams();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        linearParams.width = screenWidth;
        linearParams.height = screenWidth * 3 / 4;
        glView.setLayoutParams(linearParams);
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index, so a second finger's down is seen as
                // ACTION_POINTER_DOWN; getX and getY here always read the first pointer.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        if (event.getPointerCount() >= 2) {
                            isZoom = true;
                            lastDistance = spacing(event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        if (event.getPointerCount() >= 2) {
                            isZoom = true;
                            currentDistance = spacing(event);
                            Log.i("123", ""+isZoom);
                            // Each time the fingers spread or close by more than 10 pixels since
                            // the last resize, the view grows or shrinks by 10 percent of its
                            // current width, with height kept at 3/4 of that width. For example,
                            // 1080 wide becomes 1188 by 891 (810 × 1.1).
                            if (currentDistance - lastDistance > 10) {
                                //双指张开，放大画面
                                Log.d("123", "");
                                LayoutParams linearParams = (LayoutParams)glView.getLayoutParams();
                                linearParams.width = (int)(glView.getWidth() * 1.1);
                                linearParams.height = (int)(glView.getWidth() * 3 / 4 * 1.1);
                                glView.setLayoutParams(linearParams);
                                lastDistance = currentDistance;
                            } else if (currentDistance - lastDistance < -10) {
                                //双指捏合，缩小画面
                                Log.d("123", "");
                                LayoutParams linearParams = (LayoutParams)glView.getLayoutParams();
                                linearParams.width = (int)(glView.getWidth() * 0.9);
                                linearParams.height = (int)(glView.getWidth() * 3 / 4 * 0.9);
                                glView.setLayoutParams(linearParams);
                                lastDistance = currentDistance;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;
                        if (isConnect == true) {
                            // An unzoomed view no wider than the screen turns the camera if the
                            // finger travelled over 150 pixels. Horizontal movement is tested
                            // first, so a diagonal swipe turns sideways. Dragging right sends 4,
                            // the left button's code, and dragging down sends 0, the up button's
                            // code. Otherwise, a drag over 50 pixels shifts the view 150 pixels
                            // that way.
                            if (isZoom == false && glView.getWidth() <= screenWidth) {
                                //滑动控制摄像机转动
                                if (mCurPosX - mPosX > 0  && (Math.abs((mCurPosX - mPosX)) > 150)){
                                    ipcMove(4);
                                } else if (mCurPosX - mPosX < 0  && (Math.abs((mCurPosX - mPosX)) > 150)){
                                    ipcMove(6);
                                } else if (mCurPosY - mPosY > 0  && (Math.abs((mCurPosY - mPosY)) > 150)){
                                    ipcMove(0);
                                } else if (mCurPosY - mPosY < 0  && (Math.abs((mCurPosY - mPosY)) > 150)){
                                    ipcMove(2);
                                }
                                break;
                            } else {
                                //放大后滑动移动画面
                                if (mCurPosX - mPosX > 0  && (Math.abs((mCurPosX - mPosX)) > 50)){
                                    glView.setX(glView.getX() + 150);
                                } else if (mCurPosX - mPosX < 0  && (Math.abs((mCurPosX - mPosX)) > 50)){
                                    glView.setX(glView.getX() - 150);
                                } else if (mCurPosY - mPosY > 0  && (Math.abs((mCurPosY - mPosY)) > 50)){
                                    glView.setY(glView.getY() + 150);
                                } else if (mCurPosY - mPosY < 0  && (Math.abs((mCurPosY - mPosY)) > 50)){
                                    glView.setY(glView.getY() - 150);
                                }
                                // Size clamps after a pan. A view narrower than the screen snaps
                                // back to full width at 4:3 at the origin. A view wider than four
                                // screens is set to screen height with a 4:3 width, so a height of
                                // 1920 gives a width of 2560.
                                if (glView.getWidth() < screenWidth) {
                                    LayoutParams linearParams = (LayoutParams)glView.getLayoutParams();
                                    linearParams.width = screenWidth;
                                    linearParams.height = screenWidth * 3 / 4;
                                    glView.setLayoutParams(linearParams);
                                    glView.setX(0);
                                    glView.setY(0);
                                } else if (glView.getWidth() > screenWidth * 4){
                                    LayoutParams linearParams = (LayoutParams)glView.getLayoutParams();
                                    linearParams.height = screenHeight;
                                    linearParams.width = (screenHeight/3)*4;
                                    glView.setLayoutParams(linearParams);
                                }
                                // If the view has slid mostly off screen (left edge past 3/4 of
                                // the width, right edge before 1/4, top below 3/5 of the height,
                                // or bottom above 1/4), it returns to the origin.
                                if (glView.getX() > (screenWidth * 3 / 4)
                                || glView.getX()+glView.getWidth() < (screenWidth * 1 / 4)
                                || glView.getY() > (screenHeight * 3 / 5)
                                || glView.getY()+glView.getHeight() < (screenHeight * 1 / 4)) {
                                    glView.setX(0);
                                    glView.setY(0);
                                }
                            }
                            isZoom = false;
                            Log.i("123",""+isZoom);
                        }
                }
                // Returning true consumes every touch, so the view keeps receiving the move and up
                // events of each gesture.
                return true;
            }
        });
        // The renderer draws into glView, and this activity, which implements its listener
        // interface, receives its callbacks.
        myRender = new MyRender(glView);
        myRender.setListener(this);
        glView.setRenderer(myRender);
    }
    /** 两点的距离 **/
    private float spacing(MotionEvent event) {
        // Straight-line distance between the first two pointers; with fewer than two, the
        // exception leaves both differences at 0 and the result is 0. Pointers at (0,0) and
        // (30,40) give 50.
        float x = 0;
        float y = 0;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (float) Math.sqrt(x * x + y * y);
    }
    /** 两点的中点 **/
    private Point getMidPoint(MotionEvent event) {
        // The cast applies before the division, so each sum is truncated and then halved with
        // integer division: an x sum of 101.6 gives 50.
        Point point = new Point();
        try {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set((int) x / 2, (int) y / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }
    /**
     * Closes the screen at once unless both a device ID and a password are present. Otherwise it
     * shows a wait dialog whose text depends on isWifi and ipc_wave, arms a 60 second timeout,
     * creates the audio objects and opens the device on a background thread.
     */
    private void connectIPC(){
        if (devID == null || pwd == null) {
            finish();
            return;
        }
        progressDialog = ProgressDialog.show(IPCMainActivity.this, "", isWifi == true ? this.ipc_wave == 1 ? LocaleStrings.translate("Please make sure your MatiSight™ is power on and has connected to WiFi router. The router should be in DHCP mode. You can setup WiFi connection for the MatiSight™ using soundwave technology in the MatiSight™ list.") : LocaleStrings.translate("Please make sure your MatiSight™ is power on and is connected to the router by LAN. The router should be in DHCP mode. You can connect MatiSight™ wirelessly by setting in the control panel of live view screen later on.")
                : LocaleStrings.translate("Please make sure your MatiSight™ is power on and is connected to the router by LAN. The router should be in DHCP mode."), true, true);
        // Back can still cancel the dialog, but the field keeps the dismissed dialog, so
        // initComplete still treats it as the connect dialog and marks the connection usable.
        progressDialog.setCanceledOnTouchOutside(false);
        //大约1分钟以后，如果还没有成功初始化，停止初始化
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Acts only if no connection was confirmed within 60 seconds. It tears the
                        // session down first and skips the alert if the activity is already
                        // finishing.
                        if (isConnect == false) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            //并停止连接
                            destroyConnection();
                            AlertDialog.Builder builder = new AlertDialog.Builder(IPCMainActivity.this);
                            builder.setMessage(LocaleStrings.translate("Failed to connect to MatiSight™, please make sure the WLAN/Cellular Data is working."));
                            builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                            if (IPCMainActivity.this.isFinishing()) {
                                return;
                            }
                            ((TextView) builder.show().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                        }
                    }
                });
            }
        }, 60000);
        //初始化音频类
        AudioBuffer = new CustomBuffer();
        // The audio objects exist before the connection thread starts, because destroyConnection
        // needs AudioBuffer to decide whether there is anything to release.
        audioPlayer = new AudioPlayer(AudioBuffer);
        customAudioRecorder = new CustomAudioRecorder(this);
        new Thread(new Runnable() {
            public void run() {

                //初始化SDK
                DeviceSDK.initialize("");
                //创建摄像头句柄
                long uid = DeviceSDK.createDevice("admin", pwd, "", 0, devID, 1);
                Log.i("123", "uid = " + uid);
                //启动连接摄像头
                if (uid > 0 && DeviceSDK.openDevice(uid) > 0) {
                    // userid keeps its previous value unless both the handle and the open succeed,
                    // and receiveDeviceStatus matches statuses against userid, so nothing is
                    // handled until then.
                    userid = uid;
                }
            }
        }).start();
    }
    /**
     * Works out the phone's current UTC offset. It formats the same moment as wall-clock text in
     * the phone's zone and in Asia/Shanghai, parses both texts back in the phone's zone, and
     * corrects the gap by Shanghai's raw offset. The negated result in seconds goes to the camera
     * with NTP enabled under 8213.
     */
    private void syncTimezone(){
        if (isConnect == false) {
            return;
        }
        progressDialog = ProgressDialog.show(IPCMainActivity.this, "", LocaleStrings.translate("Please wait"), true, false);
        new Thread(new Runnable() {
            public void run(){
                TimeZone deviceDefault = TimeZone.getDefault();
                Log.i("123", "systemTZ = " + deviceDefault);
                //得到系统当前的时间戳
                long systemTimeStamp = System. currentTimeMillis();
                Log.i("123", "systemTimeStamp = " + systemTimeStamp);
                //将时间戳转换为时间
                Date date1 = new Date(systemTimeStamp);
                //将时间调整为yyyy-MM-dd HH:mm:ss时间样式
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //将时间转换为字符串
                String systemTimeString = sdf1.format(date1);
                Log.i("123", ""+ systemTimeString);
                //将时区调整到上海
                System.setProperty("user.timezone", "Asia/Shanghai");
                TimeZone shanghaiZone = TimeZone.getTimeZone("Asia/Shanghai");
                Log.i("123", "shanghaiTZ = " + shanghaiZone);
                // The default time zone is process-wide. sdf2 is created after the switch, so it
                // formats in Shanghai time, and the default is restored right after.
                TimeZone.setDefault(shanghaiZone);
                //得到上海时区的此时时间的时间戳
                long shanghaiSystemTimeStamp = System. currentTimeMillis();
                Log.i("123", "shanghaiSystemTimeStamp = " + shanghaiSystemTimeStamp);
                //将时间戳转换为时间
                Date date2 = new Date(shanghaiSystemTimeStamp);
                //将时间调整为yyyy-MM-dd HH:mm:ss时间样式
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //将时间转换为字符串
                String shanghaiTimeString = sdf2.format(date2);
                Log.i("123", ""+ shanghaiTimeString);
                //将时区调整回系统默认时区
                TimeZone.setDefault(deviceDefault);

                int shanghaiTZDiff = shanghaiZone.getRawOffset();
                // Created after the default is restored, so both strings are parsed as phone-local
                // times and their difference is the gap between the two zones' current offsets.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long systemTime = 0;
                //获取上海时区的相同时间
                long shanghaiTime = 0;
                //上海时间和系统本地时间相差的时间戳
                long srcTimeCha = 0;
                try {
                    Date d1 = format.parse(systemTimeString);
                    Date d2 = format.parse(shanghaiTimeString);
                    systemTime = d1.getTime();
                    Log.i("123", ""+ systemTime);
                    shanghaiTime = d2.getTime();
                    Log.i("123", "shanghaiTime = " + shanghaiTime);
                    srcTimeCha = systemTime - shanghaiTime;
                    Log.i("123", ""+ srcTimeCha);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // For a phone at UTC+2 the gap is -6 hours, or -21,600,000 ms. Adding Shanghai's
                // 28,800,000 gives 7,200,000, which becomes -7200 seconds. A parse failure leaves
                // the gap at 0 and yields -28800.
                int timeZoneCha = (int) srcTimeCha + shanghaiTZDiff;
                Log.i("123", "timeZoneCha = " + timeZoneCha);
                int timezoneInt = timeZoneCha / 1000 * -1;
                Log.i("123", ""+ timezoneInt);
                try {
                    JSONObject timezone = new JSONObject();
                    timezone.put("ntp_enable", 1);
                    timezone.put("ntp_svr", "time.windows.com");
                    timezone.put("timezone", timezoneInt);
                    // The 8213 reply makes callBack_setParam close the wait dialog and show a
                    // confirmation alert.
                    NativeCaller.SetParam(userid, 8213, timezone.toString());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Formats the current time at a fixed offset in hours; offsets above 13 or below -12 become 0.
     * An offset of 5.5 gives 19,800,000 ms. If no zone ID exists at that offset, the default zone
     * is used; otherwise a SimpleTimeZone with that offset and the first matching ID.
     */
    public static String getFormatedDateString(float offset) {
        if (offset > 13 || offset < -12) {
            offset = 0;
        }
        //convert float hour offset to integer
        int milisecondOffset = (int)(offset * 60 * 60 * 1000);
        //check for support of current offset
        String[] availableIDs = TimeZone.getAvailableIDs(milisecondOffset);
        TimeZone timeZone = availableIDs.length == 0 ? TimeZone.getDefault() :  new SimpleTimeZone(milisecondOffset, availableIDs[0]);
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(timeZone);
        return sdf.format(new Date());
    }
    /**
     * Sends 8228 with an empty body from a background thread; the wait dialog stays up until
     * callBack_setParam sees the 8228 reply and shows the completion alert.
     */
    private void formatSDCard(){
        if (isConnect == false) {
            return;
        }
        progressDialog = ProgressDialog.show(IPCMainActivity.this, "", LocaleStrings.translate("Please wait"), true, false);
        new Thread(new Runnable() {
            public void run() {
                NativeCaller.SetParam(userid, 8228, "");
            }
        }).start();
    }
    /**
     * Shows the reused Wi-Fi view in a dialog that stays open when validation fails. Confirm first
     * marks the dialog as not showing through canCloseDialog, so the automatic dismiss after the
     * click has no effect, and allows closing again only once every check passes.
     */
    private void setWifi(){
        if(isConnect == false){
            return;
        }
        ViewGroup parent = (ViewGroup) wifiView.getParent();
        if (parent != null) {
            parent.removeView(wifiView);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(IPCMainActivity.this);
        dialog.setTitle(LocaleStrings.translate("Wifi Setting"));
        dialog.setView(wifiView);
        dialog.setNegativeButton(LocaleStrings.translate("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel restores the flag so the dialog can close, including after an earlier
                // failed Confirm.
                canCloseDialog(dialog, true);
            }
        });
        dialog.setPositiveButton(LocaleStrings.translate("Confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogInterface = dialog;
                canCloseDialog(dialog, false);
                // Checks run in this order: empty SSID, mismatched passwords, empty password. Each
                // failure shows an alert and leaves the Wi-Fi dialog open.
                if ("".equals(ssidTextView.getText().toString())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IPCMainActivity.this);
                    builder.setMessage(LocaleStrings.translate("empty ssid is forbidden"));
                    builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                    ((TextView) builder.show().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    return;
                }
                String pwd1 = pwdTextView.getEditableText().toString();
                String pwd2 = pwdAgainTextView.getEditableText().toString();
                if (!pwd1.equals(pwd2)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IPCMainActivity.this);
                    builder.setMessage(LocaleStrings.translate("The two passwords you entered did not match"));
                    builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                    ((TextView) builder.show().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    return;
                }
                if ("".equals(pwd1) || "".equals(pwd2)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IPCMainActivity.this);
                    builder.setMessage(LocaleStrings.translate("empty password is forbidden"));
                    builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                    ((TextView) builder.show().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    return;
                }
                // Always true at this point, since an empty SSID already returned above.
                if (ssidTextView.getText().toString().length() > 0) {
                    canCloseDialog(dialogInterface, true);
                    dialogInterface.dismiss();
                    progressDialog = ProgressDialog.show(IPCMainActivity.this, "", LocaleStrings.translate("Please wait"), true, false);
                    new Thread(new Runnable() {
                        public void run() {
                            String selectedSsid = ssidTextView.getText().toString();
                            try {
                                boolean haveSSID = false;
                                // The typed SSID must match an entry in the scan list from the
                                // 8212 reply. Only a match sends 8210, reusing that entry's
                                // security and channel; when security is 1 the password goes into
                                // key1, otherwise into wpa_psk. With no list or no match nothing
                                // is sent and the wait dialog is closed.
                                if (wifiArray == null) {
                                    haveSSID = false;
                                }else {
                                    for (int i = 0; i < wifiArray.length(); i++) {
                                        JSONObject wifi1 = wifiArray.getJSONObject(i);
                                        if (selectedSsid.equals(wifi1.getString("ssid"))) {
                                            haveSSID = true;
                                            JSONObject wifi = new JSONObject();
                                            wifi.put("authtype", wifi1.getInt("security"));
                                            wifi.put("channel", wifi1.getInt("channel"));
                                            wifi.put("defkey", 0);
                                            wifi.put("encrypt", 0);
                                            wifi.put("key1_bits", 0);
                                            wifi.put("key2", "");
                                            wifi.put("key2_bits", 0);
                                            wifi.put("key3", "");
                                            wifi.put("key3_bits", 0);
                                            wifi.put("key4", "");
                                            wifi.put("key4_bits", 0);
                                            wifi.put("keyformat", 0);
                                            wifi.put("mode", 0);
                                            wifi.put("ssid", selectedSsid);
                                            if (wifi1.getInt("security") == 1) {
                                                wifi.put("key1", pwd1);
                                                wifi.put("wpa_psk", "");
                                            } else {
                                                wifi.put("key1", "");
                                                wifi.put("wpa_psk", pwd1);
                                            }
                                            wifi.put("enable", 1);
                                            NativeCaller.SetParam(userid, 8210, wifi.toString());
                                            break;
                                        }
                                    }
                                }
                                if (!haveSSID) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                        }
                                    });
                                }
                            } catch (final Exception e) {
                                // A JSON error while reading the scan list also closes the wait
                                // dialog, so the screen is not left waiting.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                });
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        // Outside touches are ignored, so the dialog closes only through its buttons.
        dialog.show().setCanceledOnTouchOutside(false);
    }
    /**
     * Used by parameter callbacks; it posts to the UI thread, clears any wait dialog first, and
     * centers the message text.
     */
    private void showAlert(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(IPCMainActivity.this);
                builder.setMessage(msg);
                builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                ((TextView) builder.show().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            }
        });
    }
    /**
     * Landscape makes the video fill the screen and hides the nav bar, feature bar and move panel.
     * Portrait restores full width at 4:3 and shows the feature bar only when connected. Both move
     * the view back to the origin, undoing any pan.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int orientation = newConfig.orientation;
        runOnUiThread(new Runnable() {
            public void run() {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    DisplayMetrics dm2 = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm2);
                    int screenWidth = dm2.widthPixels;
                    int screenHeight = dm2.heightPixels;
                    LayoutParams linearParams = (LayoutParams) glView.getLayoutParams();
                    linearParams.width = screenWidth;
                    linearParams.height = screenHeight;
                    glView.setLayoutParams(linearParams);
                    glView.setX(0);
                    glView.setY(0);
                    navBar.setVisibility(View.GONE);
                    featureView.setVisibility(View.GONE);
                    moveView.setVisibility(View.GONE);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    DisplayMetrics dm2 = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm2);
                    int screenWidth = dm2.widthPixels;
                    int screenHeight = dm2.heightPixels;
                    LayoutParams linearParams = (LayoutParams) glView.getLayoutParams();
                    linearParams.width = screenWidth;
                    linearParams.height = screenWidth * 3 / 4;
                    glView.setLayoutParams(linearParams);
                    glView.setX(0);
                    glView.setY(0);
                    navBar.setVisibility(View.VISIBLE);
                    controlView.setVisibility(View.VISIBLE);
                    if (isConnect == true) {
                        featureView.setVisibility(View.VISIBLE);
                    }else {
                        featureView.setVisibility(View.INVISIBLE);
                    }
                    moveView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    //通过反射修改mShowing，控制点击按钮后对话框是否关闭
    private void canCloseDialog(DialogInterface dialog, boolean canClose) {
        try
        {
            // Writes the mShowing field declared in the superclass of the dialog's class, which
            // for an AlertDialog is Dialog. Setting it to false makes the next dismiss return
            // early, so the dialog stays up; a reflection failure is only logged, and the dialog
            // then closes normally.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, Boolean.valueOf(canClose));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    /**
     * The settings menu item is consumed without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Reduced panel for the four-character userPwd case: the admin section is hidden and only Play
     * Record is wired. Here the stream is stopped without touching audio, and the flip and motion
     * toggles are never looked up, which is why the settings button skips them in this mode.
     */
    private void setUserModeinitSettingView(){
        settingView = LayoutInflater.from(this).inflate(R.layout.setting, null);
        LinearLayout mode_adminanddemo_display = (LinearLayout)settingView.findViewById(R.id.mode_adminanddemo_display);
        mode_adminanddemo_display.setVisibility(View.GONE);
        //显示IPC中已保存视屏的内容
        TextView play_record_text = (TextView)settingView.findViewById(R.id.play_record_text);
        play_record_text.setText(LocaleStrings.translate("Play Record"));
        LinearLayout play_record_cell = (LinearLayout)settingView.findViewById(R.id.play_record_cell);
        play_record_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;

                NativeCaller.StopStream(userid);
                pushViewControllerForResult(RecordSearchActivity.class, null, true, 1);
            }
        });
    }
    //The horizontalFlip value is set to true indicating flip horizontally; the verticalFlip value is set to true indicating flip vertically;
    //value = 0 do nothing, value = 1 flip vertically, value = 2 flip horizontally, value = 3 flip horizonal vertial
    private void setFlip() {
        // With vertical on and horizontal off the value is 1, and with both on it is 3. It goes to
        // 8230 under param 5, and callBack_getParam decodes the camera's flip field with the same
        // mapping.
        int value = 0;
        if (verticalFlip == true && horizontalFlip == false) {
            value = 1;
        }else if (verticalFlip == false && horizontalFlip == true) {
            value = 2;
        }else if (verticalFlip == true && horizontalFlip == true) {
            value = 3;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("param", 5);
            data.put("value", value);
        } catch (Exception e) {
            data = null;
        }
        if (data != null) {
            Log.i("123", "setFlip");
            NativeCaller.SetParam(userid, 8230, data.toString());
        }
    }
    /**
     * Ignores statuses for any other handle. A matching status goes to HandlerReceiveHandle as
     * what 0 with the status in arg1, and is also posted on the EventBus as a DEVICESTATUS event.
     */
    @Override
    public void receiveDeviceStatus(long deviceId, int status) {
        if (userid == deviceId) {
            Message msg = handler.obtainMessage(0, status, 0);
            handler.sendMessage(msg);
            Event dssEvent = new Event("DEVICESTATUS", Integer.valueOf(status));
            EventBus.getDefault().post(dssEvent);
        }
    }
    /**
     * Caches replies for the current handle by parameter id: 8229 sets the flip flags, 8212 the
     * Wi-Fi scan list, 8216 the alarm object, and 9985 the status object, which is then passed to
     * HandlerPostHandle. Malformed JSON sets the matching cache to null. 8211, 8214, 8217 and 8225
     * are deliberately ignored.
     */
    @Override
    public void callBack_getParam(long deviceId, long parmId, String value) {
        if (deviceId == userid) {
            if (parmId == 8229) {
                Log.i("123", "GET_CAMERA_PARAMS");
                try {
                    camParamJSONObject = new JSONObject(value);
                    int flip = camParamJSONObject.getInt("flip");
                    Log.i("123", "flip = " + flip);
                    // A flip value outside 0 to 3 leaves both flags as they were.
                    switch (flip) {
                        case 0:
                            horizontalFlip = false;
                            verticalFlip = false;
                            break;
                        case 1:
                            horizontalFlip = false;
                            verticalFlip = true;
                            break;
                        case 2:
                            horizontalFlip = true;
                            verticalFlip = false;
                            break;
                        case 3:
                            horizontalFlip = true;
                            verticalFlip = true;
                            break;
                    }
                    Log.i("123", "GetParam.horizontalFlip = " + horizontalFlip + " | " + "verticalFlip = " + verticalFlip);
                }catch (Exception e){
                    camParamJSONObject = null;
                }
                Log.i("123", "camParamJSONObject = " + camParamJSONObject);
            }else if(parmId == 8211 || parmId == 8214 || parmId == 8217 || parmId == 8225) {
                //这些参数不做处理
            }else if (parmId == 8212){
                try {
                    wifiArray = new JSONArray(value);
                } catch (JSONException e) {
                    wifiArray = null;
                    e.printStackTrace();
                }
            }else if (parmId == 8216) {
                try {
                    alarmParamJSONObject = new JSONObject(value);
                }catch (Exception e){
                    alarmParamJSONObject = null;
                }
            }else if (parmId == 9985) {
                Log.i("123", "GET_PARAM_STATUS");
                try {
                    statusParamJSONObject = new JSONObject(value);
                    Log.i("123", "GET_PARAM_STATUS statusParamJSONObject = " + statusParamJSONObject.toString());
                    Message msg = Message.obtain();
                    msg.what = GET_PARAM_STATUS_CODE;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    statusParamJSONObject = null;
                }
            }
        }
    }
    /**
     * Acts on the parameter id alone, without checking deviceId. During first-time setup only
     * 8194, the last parameter of the setup sequence, counts: it ends setup, marks the connection
     * usable and asks the user to reconnect later. Otherwise 8213, 8210 and 8228 end with an
     * alert, and 8215 just closes the wait dialog.
     */
    @Override
    public void callBack_setParam(long deviceId, long paramId, int result) {
        int param = new Long(paramId).intValue();
        if (isInit == true) {
            if (param == 8194) {
                isInit = false;
                isConnect = true;
                showAlert(LocaleStrings.translate("IPC Initializing,Please connect again 1 minute later"));
            }
        }else {
            if (param == 8213) {
                showAlert(LocaleStrings.translate("MatiSight™'s timezone is synchronized with your smartphone."));
            }else if (param == 8210) {
                showAlert(LocaleStrings.translate("Finish setting, please restart your MatiSight™."));
            }else if (param == 8228) {
                showAlert(LocaleStrings.translate("Format SD Card is completed"));
            }else if (param == 8215) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }
        }
    }
    @Override
    public void recordFileList(long deviceId, int fileCount, String fileName,
                               String startTime, int size) {
        Log.i("123", "recordFileList");
    }
    @Override
    public void cameraGetParamsResult(long deviceId, String params) {
        Log.i("123", "cameraGetParamsResult");
    }
    /**
     * Wraps each PCM chunk from the current handle with its length and a fixed start code, and
     * queues it only while the player is running; chunks that arrive while playback is stopped are
     * dropped.
     */
    @Override
    public void callBackAudioData(long deviceId, byte[] pcm, int size) {
        if (deviceId == userid) {
            CustomBufferHead head = new CustomBufferHead();
            CustomBufferData data = new CustomBufferData();
            head.length =size;
            head.startcode = 0x00FF00FF;
            data.head = head;
            data.data = pcm;
            //audio播放的bytebuf放在该处
            if(audioPlayer.isAudioPlaying() == true) {
                AudioBuffer.addData(data);
            }
        }
    }
    @Override
    public void smartAlarmCodeGetParamsResult(long deviceId, String params) {
        Log.i("123", "smartAlarmCodeGetParamsResult");
    }
    @Override
    public void smartAlarmNotify(long deviceId, String params) {
        Log.i("123", "smartAlarmNotify");
    }
    /**
     * Does its work on the UI thread and only while a wait dialog is up. It closes that dialog,
     * shows the feature bar, requests the initial thumbnail if none was taken yet, and sets
     * isConnect. After the timeout has cleared the dialog, a later call changes nothing.
     */
    @Override
    public void initComplete(int size, int width, int height) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    featureView.setVisibility(View.VISIBLE);
                    if (isInitTakePicture == true) {
                        myRender.setTakePicture(true);
                    }
                    //建立连接成功
                    isConnect = true;
                }
            }
        });
    }
    /**
     * Converts the YUV frame to RGB565 at two bytes per pixel, so 640 by 480 needs 614,400 bytes.
     * While isInitTakePicture is set, it writes a 132 by 100 thumbnail, with the full bitmap
     * recycled by the thumbnail call, and records it in the cached device entry. Otherwise it
     * saves a full-size photo and reports success or failure.
     */
    @Override
    public void takePicture(byte[] buffer, int width, int height) {
        if (isInitTakePicture == true) {
            byte[] rgbArray = new byte[width * height * 2];
            NativeCaller.YUV420ToRGB565(buffer, rgbArray, width, height);
            ByteBuffer byteBuffer = ByteBuffer.wrap(rgbArray);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(byteBuffer);
            //生成缩略图
            Bitmap bitmapCut = ThumbnailUtils.extractThumbnail(bitmap, 4*33, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            File sdCardDir = Environment.getExternalStorageDirectory();
            String sdPath = sdCardDir.toString() + "/" + AppConstants.photoDirName;
            File sdCarddir1 = new File(sdPath);//保存路径
            if (!sdCarddir1.exists()) {
                sdCarddir1.mkdir();
            }

            // utcPath names the same folder as sdPath, so this check normally finds it already
            // created.
            String utcPath = sdPath+"";
            File sdCarddir2 = new File(utcPath);//保存路径
            if (!sdCarddir2.exists()) {
                sdCarddir2.mkdir();
            }
            // The fixed name means each initial capture overwrites this camera's previous
            // thumbnail.
            String fname = utcPath + "/"+ devID + ".jpg";//文件路径
            File destFile = new File(fname);
            try {
                destFile.createNewFile();
                try (FileOutputStream out = new FileOutputStream(destFile)) {
                    bitmapCut.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                }
                // From API 19 only the new file is scanned; older versions get a media-mounted
                // broadcast for the whole storage root.
                if(Build.VERSION.SDK_INT >= 19){
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ fname)));
                }else{
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStamp = sdf3.format(new Date());

            // Runs even if writing the file failed. Each camera accessory whose accessory_id
            // equals mDataMap's id gets the thumbnail path and update time, and the device map is
            // saved back to the cache.
            DataCache dataCache = new DataCache(this);
            Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
            // Requires the cached device to hold a camera_accessory list of maps and mDataMap to
            // have an id entry.
            ArrayList<Object> cameraAccessories = (ArrayList<Object>)device.get("camera_accessory");
            for (int k = 0; k < cameraAccessories.size(); k++) {
                Map<String, Object> camera = (Map<String, Object>)cameraAccessories.get(k);
                if (mDataMap.get("id").equals(camera.get("accessory_id"))) {
                    camera.put(Constants.ipcImageKey, fname);
                    camera.put(Constants.ipcUpdateTimeKey, timeStamp);
                    cameraAccessories.set(k, camera);
                }
            }
            device.put("camera_accessory", cameraAccessories);
            DeviceUtils.saveDevice(dataCache, device);
            // Cleared last, so every later frame request goes to the full-size branch.
            isInitTakePicture = false;
        }else {
            byte[] rgbArray = new byte[width * height * 2];
            NativeCaller.YUV420ToRGB565(buffer, rgbArray, width, height);
            ByteBuffer byteBuffer = ByteBuffer.wrap(rgbArray);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(byteBuffer);
            File sdCardDir = Environment.getExternalStorageDirectory();
            String sdPath = sdCardDir.toString() + "/" + AppConstants.photoDirName;
            File sdCarddir1 = new File(sdPath);//保存路径
            if (!sdCarddir1.exists()) {
                sdCarddir1.mkdir();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
            String timeStamp = sdf.format(new Date());

            // Names each photo by devID and the capture time to the second, kept apart from the
            // devID.jpg thumbnail.
            String fname = sdPath + "/"+ devID+"_" + timeStamp + ".jpg";//文件路径
            File destFile = new File(fname);
            try {
                destFile.createNewFile();
                try (FileOutputStream out = new FileOutputStream(destFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                }
                if(Build.VERSION.SDK_INT >= 19){
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ fname)));
                }else{
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(IPCMainActivity.this);
                        builder.setMessage(LocaleStrings.translate("Save the photo successfully"));
                        builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                        ((TextView) builder.show().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    }
                });

            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(IPCMainActivity.this);
                        builder.setMessage(LocaleStrings.translate("Fail to save the photo"));
                        builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                        ((TextView) builder.show().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    }
                });
            }
        }
    }
    /**
     * Receives data from the recorder that push-to-talk starts and stops, and sends it over the
     * current handle's talk channel.
     */
    @Override
    public void AudioRecordData(byte[] data, int length) {
        Log.i("123", "AudioRecordData");
        DeviceSDK.SendTalkData(userid , data, length);
    }
    @Override
    public void callBackVideoData(long deviceId, byte[] data, int len, int type) {
    }
    @Override
    public void callBack_RGB(long deviceId, byte[] data, int len, int width,
                             int height) {
    }
    /**
     * Started when status 0x64 arrives. On a background thread it attaches the renderer, starts
     * the stream with the same arguments onActivityResult uses, and sends two 8230 settings with
     * fixed values. A JSON error skips the two settings but not the stream start.
     */
    private class LoadTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DeviceSDK.setRender(userid, myRender);
            //开启音视频流
            DeviceSDK.startPlayStream(userid, 10, 1);
            try {
                JSONObject flipParam = new JSONObject();
                flipParam.put("param", 13);
                flipParam.put("value", 0x0400);
                DeviceSDK.setDeviceParam(userid, 8230, flipParam.toString());

                JSONObject invertParam = new JSONObject();
                invertParam.put("param", 6);
                invertParam.put("value", 15);
                DeviceSDK.setDeviceParam(userid, 8230, invertParam.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * what codes for HandlerPostHandle: 1 shows the ID or password error, and 2 evaluates the
     * status reply.
     */
    private final int ERRORPWD_HANDLER_CODE = 1;
    private final int GET_PARAM_STATUS_CODE = 2;
    /**
     * Both handlers are created along with the activity, so they process messages on its thread;
     * callbacks post to them to reach UI code.
     */
    private Handler mHandler = new HandlerPostHandle();
    private Handler handler = new HandlerReceiveHandle();
    /**
     * Handles UI work requested by the password-error path and by the 9985 status reply.
     */
    class HandlerPostHandle extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ERRORPWD_HANDLER_CODE:
                    //提示设备ID或密码错误
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    AlertDialog.Builder errorBuilder = new AlertDialog.Builder(IPCMainActivity.this);
                    errorBuilder.setMessage(LocaleStrings.translate("IPC ID or Password Error"));
                    errorBuilder.setNegativeButton(LocaleStrings.translate("OK"), null);
                    ((TextView) errorBuilder.show().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    break;
                case GET_PARAM_STATUS_CODE:
                    DataCache dc = new DataCache(IPCMainActivity.this);
                    boolean isneedpromptipc = true;
                    if (DataCache.hasKey("KEY_ISNEEDPROMPTIPC")) {   //如果是false，不用提示；如果是true或者没有，弹出提示
                        isneedpromptipc = dc.getBoolean("KEY_ISNEEDPROMPTIPC");
                    }
                    // Never remind, below, stores false under this key, so every later status
                    // reply returns here.
                    if (!isneedpromptipc) {
                        return;
                    }
                    // Only a status object that has the field read here, with a value equal to one
                    // of the promptArray entries, brings up the three-button reminder; a read
                    // error is only logged.
                    if (statusParamJSONObject.has("")) {
                        try {
                            String upgradestatus = statusParamJSONObject.getString("");
                            boolean istargetversion = false;
                            for (String version : promptArray) {
                                if (upgradestatus.equals(version)) {
                                    istargetversion = true;
                                    break;
                                }
                            }
                            if (istargetversion) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(IPCMainActivity.this).
                                        setMessage(LocaleStrings.translate("For security reason, we strongly suggest you upgrade your IPC firmware, or turn on your firewall to protect your camera when using it.")).
                                        setNegativeButton(LocaleStrings.translate("Check solution"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("123","Check solution");
                                                // Opens the reminder's web page in whatever app
                                                // handles ACTION_VIEW for that address.
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                String url = "https://www.vendor.example/hslipc/upgradebyself.html";
                                                intent.setData(Uri.parse(url));
                                                startActivity(intent);
                                            }
                                        })
                                        .setNeutralButton(LocaleStrings.translate("Remind me later"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("123", "Remind me later");
                                            }
                                        })
                                        .setPositiveButton(LocaleStrings.translate("Never remind"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("123","Never remind");
                                                dc.putBoolean("KEY_ISNEEDPROMPTIPC", false);
                                            }
                                        });
                                builder.show();
                            }

                        }catch (JSONException e) {
                            Log.e("123",e.toString());
                            return;
                        }
                    }

                    break;
            }
        }
    }
    /**
     * Acts on status codes from receiveDeviceStatus; of these, only 0x64 and 0x1 do more than log.
     */
    class HandlerReceiveHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (msg.arg1 == 0) {
                    Log.i("123", "");
                } else if (msg.arg1 == 0x64) {
                    //connect successful
                    Log.i("123","");
                    //设置监听类
                    BridgeService.setPlayListener(IPCMainActivity.this);
                    //处理耗时操作（设置摄像机状态。。。）(新开线程中执行该操作)
                    new LoadTask().execute();
                    // Runs alongside LoadTask. After an empty-password reconnect it pushes the
                    // setup sequence: alias, record mode, motion detection with every schedule
                    // slot at -1, time zone, and finally the admin password. Otherwise it requests
                    // the four cached parameters and starts rendering and streaming.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isInit == true) {
                                try {
                                    //设置摄像机名字，设置摄像机参数
                                    JSONObject paramName = new JSONObject();
                                    paramName.put("alias", AppConstants.ipcAlias);
                                    NativeCaller.SetParam(userid, 9986, paramName.toString());
                                    //设置录像模式
                                    JSONObject recordMode = new JSONObject();
                                    recordMode.put("record_cover", 1);
                                    recordMode.put("record_audio", 1);
                                    NativeCaller.SetParam(userid, 8226, recordMode.toString());
                                    //移动侦测
                                    JSONObject motionParam = new JSONObject();
                                    motionParam.put("alarm_audio", 0);
                                    motionParam.put("alarm_temp", 0);
                                    motionParam.put("alarmpresetsit", 0);
                                    motionParam.put("input_armed", 0);
                                    motionParam.put("ioin_level", 1);
                                    motionParam.put("iolinkage", 0);
                                    motionParam.put("iolinkage_level", 0);
                                    motionParam.put("mail", 0);
                                    motionParam.put("motion_armed", 1);
                                    motionParam.put("motion_sensitivity", 5);
                                    motionParam.put("pirenable", 0);
                                    motionParam.put("record", 1);
                                    motionParam.put("schedule_enable", 1);
                                    motionParam.put("schedule_fri_0", -1);
                                    motionParam.put("schedule_fri_1", -1);
                                    motionParam.put("schedule_fri_2", -1);
                                    motionParam.put("schedule_mon_0", -1);
                                    motionParam.put("schedule_mon_1", -1);
                                    motionParam.put("schedule_mon_2", -1);
                                    motionParam.put("schedule_sat_0", -1);
                                    motionParam.put("schedule_sat_1", -1);
                                    motionParam.put("schedule_sat_2", -1);
                                    motionParam.put("schedule_sun_0", -1);
                                    motionParam.put("schedule_sun_1", -1);
                                    motionParam.put("schedule_sun_2", -1);
                                    motionParam.put("schedule_thu_0", -1);
                                    motionParam.put("schedule_thu_1", -1);
                                    motionParam.put("schedule_thu_2", -1);
                                    motionParam.put("schedule_tue_0", -1);
                                    motionParam.put("schedule_tue_1", -1);
                                    motionParam.put("schedule_tue_2", -1);
                                    motionParam.put("schedule_wed_0", -1);
                                    motionParam.put("schedule_wed_1", -1);
                                    motionParam.put("schedule_wed_2", -1);
                                    motionParam.put("snapshot", 0);
                                    motionParam.put("upload_interval", 0);
                                    NativeCaller.SetParam(userid, 8215, motionParam.toString());
                                    //同步摄像机时间和时区
                                    JSONObject timezone = new JSONObject();
                                    timezone.put("ntp_enable", 1);
                                    timezone.put("ntp_svr", "time.windows.com");
                                    // Raw offset in seconds, negated like the value in
                                    // syncTimezone but without daylight saving: UTC+8 gives
                                    // -28800.
                                    timezone.put("timezone", (TimeZone.getDefault().getRawOffset() / 1000 * -1));
                                    NativeCaller.SetParam(userid, 8213, timezone.toString());
                                    //设置摄像机密码
                                    JSONObject pwdParam = new JSONObject();
                                    pwdParam.put("user1", "");
                                    pwdParam.put("pwd1", "");
                                    pwdParam.put("user2", "");
                                    pwdParam.put("pwd2", "");
                                    pwdParam.put("user3", "admin");
                                    pwdParam.put("pwd3", pwd);   //新的摄像机密码为pwd变量中保存的密码
                                    // Sent last; its 8194 reply is what callBack_setParam treats
                                    // as the end of setup, and pwd3 carries the password from the
                                    // intent.
                                    NativeCaller.SetParam(userid, 8194, pwdParam.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                //获取摄像头参数
                                DeviceSDK.getDeviceParam(userid, 8212);
                                // The replies arrive in callBack_getParam and fill the Wi-Fi list,
                                // the flip flags, the status object and the alarm object.
                                DeviceSDK.getDeviceParam(userid, 8229);
                                DeviceSDK.getDeviceParam(userid, 9985);//获取设备状态
                                DeviceSDK.getDeviceParam(userid, 8216);
                                //设置界面接口回调方法等绑定操作
                                DeviceSDK.setRender(userid, myRender);
                                //开启音视频流
                                DeviceSDK.startPlayStream(userid, 10, 1);
                            }
                        }
                    }).start();
                } else if (msg.arg1 == 0x65) {
                    Log.i("123","");
                } else if (msg.arg1 == 0xa) {
                    Log.i("123","");
                } else if (msg.arg1 == 0x9) {
                    Log.i("123","");
                } else if (msg.arg1 == 0x5) {
                    Log.i("123","");
                } else if (msg.arg1 == 0xb) {
                    Log.i("123","");
                } else if (msg.arg1 == 0x1) {
                    //user name or user pwd error
                    Log.i("123","\u7528\u6237\u540d\u5bc6\u7801\u9519\u8bef");
                    //弹出提示框，结束使用
                    if (errorPwd == true) {
                        // A failure on the empty-password retry ends here: the instance is
                        // destroyed, userid set to -1, and the error dialog shown through
                        // mHandler.
                        if (userid > 0) {
                            NativeCaller.Stop(userid);
                            NativeCaller.DestroyInstance(userid);
                            userid = -1;
                        }
                        Message message = Message.obtain();
                        message.what = ERRORPWD_HANDLER_CODE;
                        mHandler.sendMessage(message);
                        return;
                    }
                    // When the stored password is already empty there is no retry, and the 60
                    // second timeout ends the attempt.
                    if (!pwd.equals("")) {
                        //保存的pwd不为空时，用空密码重新连接，并进入初始化流程
                        errorPwd = true;
                        if (userid > 0) {
                            NativeCaller.Stop(userid);
                            NativeCaller.DestroyInstance(userid);
                            userid = -1;
                        }
                        isInit = true;
                        // The retry calls NativeCaller directly with an empty password. As in
                        // connectIPC, userid changes only when both create and start succeed, and
                        // the new connection's 0x64 status then takes the setup branch because
                        // isInit is set.
                        long uid = NativeCaller.CreateInstance("admin", "", "", 0, devID, 1);
                        if (uid > 0) {
                            int i = NativeCaller.Start(uid);
                            if ( i > 0) {
                                userid = uid;
                            }
                        }
                    }
                }
            }
        }
    }
}
