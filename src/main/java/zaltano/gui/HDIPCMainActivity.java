/*
 * Shows a live view from one network camera and lets the user control it: pan buttons and swipes,
 * pinch zoom, sound, push-to-talk, snapshots, and a settings dialog for HD mode, flip, motion
 * detection, Wi-Fi, time zone, password, SD formatting and record playback. Launch extras fill a
 * CameraInfo, and its JSON string sets the connection options. connectIPC hands that CameraInfo to
 * a PlayerController, and ConnectionCallback events drive the progress dialog and panels. After
 * connecting, the activity registers as the camera's IO listener, sends parameter requests and
 * caches the replies in fields that the setting handlers later edit and resend. JSON changes such
 * as password or HD mode are saved through DataCache and announced on EventBus.
 */
package zaltano.gui;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.gui.BaseActivity;
import dradazo.itaffy.me.dradazo.player.MyLiveViewGLMonitor;
import dradazo.itaffy.me.dradazo.player.PlayerController;
import dradazo.itaffy.me.dradazo.player.CameraInfo;
import dradazo.itaffy.me.dradazo.player.ConnectionCallback;
import dradazo.itaffy.me.dradazo.player.PlayerSource;
import dradazo.itaffy.me.dradazo.player.ConnectionBuilder;
import dradazo.itaffy.me.dradazo.util.JsonUtils;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.Crypto;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.event.Event;
import config.AppConstants;
import zaltano.util.LocaleStrings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.gson.Gson;
import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.content.HiChipDefines;
import com.hichip.control.HiCamera;
import com.hichip.tools.Packet;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets camera command replies through receiveIOCtrlData once onConnectSuccess registers it as the
 * IO session listener; replies that belong to other HiCamera instances are ignored there.
 */
public class HDIPCMainActivity extends BaseActivity implements ICameraIOSessionCallback
{
    /**
     * 播放监控控制参数
     */
    private CameraInfo data;
    /**
     * Video surface. initGLView sizes it and connectIPC passes it to the ConnectionBuilder, so it
     * must be looked up before connectIPC runs.
     */
    MyLiveViewGLMonitor ipcglView;
    /**
     * Created in connectIPC. Many handlers check it for null and for isPlaying() because they can
     * fire before the stream starts or after a failed connection.
     */
    private PlayerController currentPlayer;

    /**
     * 布局参数
     */
    LinearLayout featureView;
    /**
     * Parent of both control panels. Only changeControlView(HIDE) hides it, and only the portrait
     * branch of onConfigurationChanged makes it visible again.
     */
    FrameLayout controlView;
    /**
     * The pan pad and the feature panel are shown one at a time; the move button and the
     * back-to-feature button swap them.
     */
    RelativeLayout moveView;
    LinearLayout moveLayout;
    LinearLayout soundLayout;
    LinearLayout talkLayout;
    /**
     * Lives inside settingView; its checked state is set from the motion-detection reply in
     * receiveIOCtrlData.
     */
    ToggleButton motionDetectBtn;
    ToggleButton soundBtn;
    Button talkBtn;
    Button moveBtn;
    ImageButton settingBtn;
    RelativeLayout navBar;

    /**
     * 截屏时的标志
     */
    boolean isInitTakePicture = true;

    /**
     * 显示进度条
     */
    ProgressDialog progressDialog;

    /**
     * Set while two pointers are down. On ACTION_UP it makes the release pan the view instead of
     * sending a camera move command, and it is cleared at the end of that release.
     */
    private boolean isZoom = false;
    /**
     * Touch-down position and latest move position of the first pointer; on ACTION_UP their
     * difference picks the swipe or pan direction.
     */
    float mPosX;
    float mPosY;
    float mCurPosX;
    float mCurPosY;
    /**
     * Pointer spacing at the last resize step; each change of more than 10 px from it resizes the
     * view by 10% and becomes the new reference.
     */
    private float lastDistance;
    private float currentDistance;

    /**
     * The message dialog last shown by showAlert, kept so that a new message replaces it instead
     * of stacking on top.
     */
    AlertDialog alert;

    /**
     * Mode codes for changeControlView: FEATURE shows the feature panel, MOVE the pan pad, and
     * HIDE hides the whole control view.
     */
    private int FEATURE = 0;
    private int MOVE = 1;
    private int HIDE = 2;
    /**
     * Updated in onConfigurationChanged. onConnectSuccess shows the feature panel only in
     * portrait, because landscape keeps the panels hidden.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * 程序初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdipcactivity_main);
        // Order matters: the language tables must load before any translate call, data must be
        // filled before initView reads its flags, the setting and Wi-Fi views must exist before
        // their dialogs open, and ipcglView must be found before connectIPC passes it to the
        // connection.
        initLanguage();
        initData();
        initView();
        initSettingView();
        initWifiView();
        initGLView();
        setButtonOnClick();
        connectIPC();
    }

    /**
     * 程序退出
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a player that was never created.
        releasePlayer();
    }

    private void releasePlayer() {
        if (currentPlayer != null) {
            currentPlayer.release();
        }
    }

    /**
     * 界面数据初始化
     */
    private void initData() {
        // A missing string extra leaves its field null. The three capability flags default to
        // false, so a launch without them hides the move, listen and talk controls in initView.
        data = new CameraInfo();
        data.setId(getIntent().getStringExtra("id"));
        data.setName(getIntent().getStringExtra("name"));
        data.setJson(getIntent().getStringExtra("key"));
        data.setDescription(getIntent().getStringExtra("description"));
        data.setMoveEnabled(getIntent().getBooleanExtra("move", false));
        data.setListenEnabled(getIntent().getBooleanExtra("listen", false));
        data.setTalkEnabled(getIntent().getBooleanExtra("talk", false));
    }

    private void initLanguage() {
        // Any failure, including a missing extras bundle, is swallowed and leaves the
        // LocaleStrings tables as they were.
        Bundle b = getIntent().getExtras();

        Gson gson = new Gson();
        try {
            String s = b.getString("langStr");
            if (s != null) {
                // langStr fills the primary table and defaultLangStr the fallback one; each table
                // is replaced only when its extra is present.
                LocaleStrings.primaryTable = gson.fromJson(s, Map.class);
            }
            s = b.getString("defaultLangStr");
            if (s != null) {
                LocaleStrings.fallbackTable = gson.fromJson(s, Map.class);
            }
        } catch (Exception e) {
        }

    }

    /**
     * 界面基本布局设置
     */
    private void initView()
    {
        navBar = (RelativeLayout) findViewById(R.id.nav_bar);
        controlView = (FrameLayout) findViewById(R.id.control_view);
        featureView = (LinearLayout) findViewById(R.id.feature_view);
        moveView = (RelativeLayout) findViewById(R.id.move_view);
        moveBtn = (Button) findViewById(R.id.move_btn);
        talkBtn = (Button) findViewById(R.id.talk_btn);
        soundBtn = (ToggleButton) findViewById(R.id.sound_btn);
        settingBtn = (ImageButton) findViewById(R.id.nav_bar_right_btn);
        moveLayout = (LinearLayout) findViewById(R.id.move_btn_layout);
        talkLayout = (LinearLayout) findViewById(R.id.talk_btn_layout);
        soundLayout = (LinearLayout) findViewById(R.id.sound_btn_layout);
        // Both panels start hidden; onConnectSuccess shows the feature panel once the connection
        // succeeds.
        moveView.setVisibility(View.INVISIBLE);
        featureView.setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.nav_bar_name_text)).setText(data.getName());
        // Capabilities the launcher did not enable are set to GONE rather than hidden, so they
        // take no layout space.
        if (!data.isMoveEnabled()) {
            moveView.setVisibility(View.GONE);
            moveLayout.setVisibility(View.GONE);
        }
        if(!data.isTalkEnabled()){
            talkLayout.setVisibility(View.GONE);
        }

        if(!data.isListenEnabled()){
            soundLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 连接小黑
     */
    public void connectIPC(){
        try {
            // The "ap" flag in the stored JSON only picks the loading text. Both dialogs can be
            // cancelled, and cancelling calls onBackPressed. If the JSON cannot be parsed, no
            // dialog is created and the connection still starts.
            JSONObject json = new JSONObject(this.data.getJson());
            if(JsonUtils.getJsonBoolean(json, "ap")){
                progressDialog = ProgressDialog.show(this, "",
                        LocaleStrings.translate(this.getResources().getString(R.string.xiaohei_ap_loading)), true, true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                HDIPCMainActivity.this.onBackPressed();
                            }
                        });
            }
            else{
                progressDialog = ProgressDialog.show(this, "",
                        LocaleStrings.translate(this.getResources().getString(R.string.xiaohei_loading)), true, true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                HDIPCMainActivity.this.onBackPressed();
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ConnectionBuilder connectionBuilder = new ConnectionBuilder();
        connectionBuilder.setContext(this).setCameraInfo(data).setCallback(new ConnectionCallback() {
            @Override
            public void onConnecting() {
                // Shows the dialog again only if one was created and is not currently showing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if((progressDialog != null) && !progressDialog.isShowing())
                            progressDialog.show();
                    }
                });
            }

            @Override
            public void onConnectSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The HD mode from the stored JSON is applied to the camera before the
                            // parameter requests go out.
                            JSONObject json = new JSONObject(data.getJson());
                            data.getCamera().setHdMode(JsonUtils.getJsonInt(json, "HDMode"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Registering here routes the replies to the requests below into
                        // receiveIOCtrlData.
                        data.getCamera().registerIOSessionListener(HDIPCMainActivity.this);
                        // 获取报警、显示、WiFi列表及移动侦测参数
                        data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_GET_ALARM_PARAM, null);
                        data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_GET_DISPLAY_PARAM, null);
                        data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_GET_WIFI_LIST, new byte[0]);

                        // The request carries a struct for area 1 with its other fields zero.
                        // receiveIOCtrlData accepts a motion-detection reply only when its area is
                        // 1, and then replaces mdparam with it.
                        mdparam = new HiChipDefines.HI_P2P_S_MD_PARAM(0, new HiChipDefines.HI_P2P_S_MD_AREA(1, 0, 0, 0, 0, 0, 0));
                        data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_GET_MD_PARAM, mdparam.parseContent());

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Portrait shows the feature panel; in landscape the panels stay hidden.
                        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            changeControlView(FEATURE);
                        }
                    }
                });
            }

            @Override
            public void onConnectFailed(final int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // 密码错误
                        if (errorCode == HiCamera.CAMERA_CONNECTION_STATE_WRONG_PASSWORD) {
                            // On a wrong password the code first retries with "admin": it sets
                            // that password on the camera, stores it in the cached JSON and
                            // reconnects. If the camera password is already "admin", it asks the
                            // user instead. Other error codes only dismiss the progress dialog.
                            if (data.getCamera().getPassword().equals("admin")) {
                                wrongPassword();
                            } else {
                                data.getCamera().setPassword("admin");
                                try {
                                    JSONObject json = new JSONObject(data.getJson());
                                    json.put("password", "admin");
                                    toSaveIpc(json);
                                    data.getCamera().connect();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onPrePlay(boolean isSDCard) {
            }

            @Override
            public void onPlaying() {
                // The first non-null snapshot taken while isInitTakePicture is true becomes the
                // stored thumbnail. savePicture then clears the flag, so later onPlaying calls do
                // nothing. A null snapshot leaves the flag set, and the next onPlaying tries
                // again.
                if (isInitTakePicture) {
                    savePicture(currentPlayer.getSnapshot(), data);
                }
            }

            public void onPausePlay() {
            }

            public void onResumePlay() {
            }

            @Override
            public void onDestory() {
            }
        }).setView(ipcglView);

        // The builder carries the context, camera, callback and view. PlayerController starts the
        // connection, and later actions from this activity (sound, talk, move, snapshot) all go
        // through currentPlayer.
        PlayerSource playerSource = new PlayerSource(connectionBuilder);
        currentPlayer = new PlayerController();
        currentPlayer.setSource(playerSource);
        currentPlayer.start();
    }

    /**
     * 密码错误，显示密码错误警告框
     */
    private void wrongPassword() {
        // OK saves the typed text as the new password and calls popViewController; empty text is
        // ignored by toSavePassword. In AP mode, a neutral button that calls popViewController is
        // added and the message switches to the AP hint. Cancel only dismisses.
        final EditText editText = new EditText(this);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(LocaleStrings.translate(this.getResources().getString(R.string.wrong_password_input_hint))); //设置内容
        dialog.setView(editText);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                LocaleStrings.translate(this.getResources().getString(R.string.ok)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 获取EditView中的输入内容
                        toSavePassword(editText.getText().toString());
                    }
                });
        try {
            JSONObject json = new JSONObject(this.data.getJson());
            if(JsonUtils.getJsonBoolean(json, "ap")){
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                        LocaleStrings.translate(this.getResources().getString(R.string.xiaohei_ap)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HDIPCMainActivity.this.popViewController(true);
                            }
                        });
                dialog.setMessage(LocaleStrings.translate(this.getResources().getString(R.string.wrong_password_input_hint_ap))); //设置内容
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                LocaleStrings.translate(this.getResources().getString(R.string.cancel)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    /**
     * 初始化时取图片作为缩略图并保存到本地，之后作为截图保存
     */
    private void savePicture(Bitmap bitmap, CameraInfo info) {
        // A null bitmap or info makes the call do nothing, and isInitTakePicture stays unchanged.
        if ((bitmap != null) && (info != null)) {
            if(isInitTakePicture){
                try {
                    // extractThumbnail crops and scales to 396x300. With OPTIONS_RECYCLE_INPUT it
                    // recycles the source bitmap, so the caller's snapshot must not be used
                    // afterwards.
                    Bitmap resizeBmp= ThumbnailUtils.extractThumbnail(bitmap, 396, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                    // Thumbnails go to <external storage>/<appFolder>/.ipc/<id>.jpg under a fixed
                    // name, so each new thumbnail replaces the old file. mkdir creates one level
                    // at a time, which is why the app folder is made before .ipc.
                    String dirPath = Environment.getExternalStorageDirectory().toString();

                    dirPath = dirPath + "/" + AppConstants.appFolder;

                    File saveDir = new File(dirPath);

                    if (!saveDir.exists()) {
                        saveDir.mkdir();
                    }

                    dirPath += "/.ipc";

                    saveDir = new File(dirPath);
                    if (!saveDir.exists()) {
                        saveDir.mkdir();
                    }

                    String fileUrl = dirPath +"/"+ info.getId() + ".jpg";
                    File file = new File(fileUrl);
                    try {
                        file.createNewFile();

                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                        }

                        // API 19 and later scan just the new file; older versions get a
                        // media-mounted broadcast for the whole external storage.
                        if (android.os.Build.VERSION.SDK_INT >= 19) {
                            Uri contentUri = Uri.parse("file://" + fileUrl);
                            Intent mediaScann = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                            sendBroadcast(mediaScann);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The thumbnail path and a "yyyy-MM-dd HH:mm:ss" timestamp are written into
                    // the cached device entry whose accessory_id equals the camera id. With no
                    // matching entry, the list is saved back unchanged.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String updateTimeString = simpleDateFormat.format(new Date());

                    DataCache dataCache = new DataCache(this);
                    Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
                    ArrayList<Map<String, String>> ipcArr = (ArrayList<Map<String, String>>) device.get("hd_camera_accessory");
                    for (int i = 0; i < ipcArr.size(); i++) {
                        Map<String, String> tempMap = ipcArr.get(i);
                        if (info.getId().equals(tempMap.get("accessory_id"))) {
                            tempMap.put(Constants.ipcImageKey, fileUrl);
                            tempMap.put(Constants.ipcUpdateTimeKey, updateTimeString);
                            ipcArr.set(i, tempMap);
                            break;
                        }
                    }
                    device.put("hd_camera_accessory", ipcArr);
                    DeviceUtils.saveDevice(dataCache, device);

                    isInitTakePicture = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag is cleared whether or not the save worked, so the thumbnail is tried
                // only once per screen and later calls take the snapshot branch.
                isInitTakePicture = false;
            } else {
                // Manual snapshots use the same 396x300 size but go straight into the app folder.
                // Each file is named <id>_ plus the yyyy.MM.dd_HH.mm.ss pattern, so every snapshot
                // is kept.
                Bitmap resizeBmp= ThumbnailUtils.extractThumbnail(bitmap, 396, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                String dirPath = Environment.getExternalStorageDirectory().toString();

                dirPath += "/" + AppConstants.appFolder;

                File saveDir = new File(dirPath);

                if (!saveDir.exists()) {
                    saveDir.mkdir();
                }

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
                String now =  simpleDateFormat.format(new Date());
                String fileUrl = dirPath + "/" + info.getId() + "_" + now + ".jpg";
                File file = new File(fileUrl);

                try {
                    file.createNewFile();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    }

                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        Uri contentUri = Uri.parse("file://" + fileUrl);
                        Intent mediaScann = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                        sendBroadcast(mediaScann);
                    } else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }

                    // The result is reported in a centered dialog posted through runOnUiThread.
                    // Any exception while writing or broadcasting shows the failure message
                    // instead.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(HDIPCMainActivity.this);
                            builder.setMessage(LocaleStrings.translate("Save the photo successfully"));
                            builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                            AlertDialog alertDialog=builder.show();
                            TextView msgText = (TextView)alertDialog.findViewById(android.R.id.message);
                            msgText.setGravity(Gravity.CENTER);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(HDIPCMainActivity.this);
                            builder.setMessage(LocaleStrings.translate("Fail to save the photo"));
                            builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                            AlertDialog alertDialog=builder.show();
                            TextView msgText = (TextView)alertDialog.findViewById(android.R.id.message);
                            msgText.setGravity(Gravity.CENTER);
                        }
                    });
                }
            }
        }
    }

    /**
     * 按钮事件设置
     */
    private void setButtonOnClick()
    {
        // Settings open only while playing and after the display parameters have arrived, because
        // toShowIPCSetting reads the flip flags from them.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isIPCConnect()) {
                    return;
                }
                if (data.getDisplay() == null) {
                    return;
                }
                toShowIPCSetting();
            }
        });

        Button back = (Button) findViewById(R.id.nav_bar_left_btn);
        back.setText(LocaleStrings.translate("Back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popViewController(true);
            }
        });

        moveBtn.setText(LocaleStrings.translate("Move"));
        moveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        featureView.setVisibility(View.INVISIBLE);

                        moveView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        ImageButton backBtn = (ImageButton) findViewById(R.id.back_to_feature_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moveView.setVisibility(View.INVISIBLE);

                        featureView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // Dims the back button while pressed; returning false lets its click listener still fire.
        backBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1.0f);
                }
                return false;
            }
        });

        ImageButton upBtn = (ImageButton) findViewById(R.id.up_btn);
        upBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pan codes: up 0, down 2, left 4, right 6. ipcMove passes the code to the player
                // and ignores presses made before a player exists.
                ipcMove(0);
            }
        });

        ImageButton downBtn = (ImageButton) findViewById(R.id.down_btn);
        downBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ipcMove(2);
            }
        });

        ImageButton leftBtn = (ImageButton) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ipcMove(4);
            }
        });

        ImageButton rightBtn = (ImageButton) findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ipcMove(6);
            }
        });

        Button snapshotBtn = (Button) findViewById(R.id.snapshot_btn);
        snapshotBtn.setText(LocaleStrings.translate("Snapshot"));
        snapshotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the thumbnail is done, this goes to the time-stamped branch of savePicture;
                // a null snapshot makes it do nothing.
                savePicture(currentPlayer.getSnapshot(), data);
            }
        });

        soundBtn.setText(LocaleStrings.translate("Sound Off"));
        soundBtn.setTextOn(LocaleStrings.translate("Sound On"));
        soundBtn.setTextOff(LocaleStrings.translate("Sound Off"));

        soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already flipped the toggle. When not playing, it is flipped back
                // so the button keeps matching the player.
                if (isIPCConnect()) {
                    if(soundBtn.isChecked()){
                        currentPlayer.enableSound();
                    } else {
                        currentPlayer.disableSound();
                    }
                } else {
                    soundBtn.setChecked(!soundBtn.isChecked());
                }
            }
        });
        talkBtn.setText(LocaleStrings.translate("Talk"));
        talkBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Push to talk: press starts talking and release stops it. When not playing, the
                // event is consumed with true; otherwise false lets the button handle it normally.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if(currentPlayer != null && currentPlayer.isPlaying()) {
                            currentPlayer.startTalk();
                        } else {
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if(currentPlayer != null && currentPlayer.isPlaying()) {
                            currentPlayer.stopTalk();
                        } else {
                            return true;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Most handlers inside settingView dismiss this dialog and set it to null before acting. The
     * HD toggle listener acts only while it is non-null.
     */
    AlertDialog settingDialog;

    /**
     * 弹起设置按钮后的Dialog
     */
    private void toShowIPCSetting() {
        // HD mode 0 means checked, matching toChangeHD, which stores 0 when the toggle is checked.
        this.hdBtn.setChecked(this.data.getCamera().getHdMode() == 0);

        // Both flip fields are set before the toggles change. setChecked fires the change
        // listener, which calls setFlip with both fields, so the flag not yet toggled must already
        // hold the camera's value.
        this.horizontalFlip = this.data.getDisplay().u32Mirror == 1;
        this.verticalFlip = this.data.getDisplay().u32Flip == 1;
        this.horizontalFlipBtn.setChecked(this.horizontalFlip);
        this.verticalFlipBtn.setChecked(this.verticalFlip);

        // settingView is reused across dialogs, and a View can have only one parent, so it is
        // detached from the previous dialog first.
        ViewGroup tempParent = (ViewGroup) settingView.getParent();
        if (tempParent != null) {
            tempParent.removeView(settingView);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocaleStrings.translate("IPC Setting"));
        builder.setView(settingView);
        builder.setNegativeButton(LocaleStrings.translate("Cancel"), null);
        settingDialog = builder.show();
        // getButton returns the button only after show, which is why the cancel text is enlarged
        // to 20 dip here.
        Button cancelBtn = settingDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    }


    /**
     * 根据横竖屏状态处理控制面板UI
     */
    private void changeControlView(int mode){
        // HIDE also hides controlView, which only the portrait branch of onConfigurationChanged
        // makes visible again. FEATURE and MOVE leave controlView as it is.
        if (mode == this.FEATURE) {
            moveView.setVisibility(View.GONE);
            featureView.setVisibility(View.VISIBLE);
        } else if (mode == this.MOVE) {
            moveView.setVisibility(View.VISIBLE);
            featureView.setVisibility(View.GONE);
        } else if (mode == this.HIDE) {
            moveView.setVisibility(View.GONE);
            featureView.setVisibility(View.GONE);
            controlView.setVisibility(View.GONE);
        }
    }

    /**
     * 动画设置
     * 图像居中、最大化最小化，滑动
     */
    private void initGLView() {
        ipcglView = (MyLiveViewGLMonitor)findViewById(R.id.ipc_glview);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ipcglView
                .getLayoutParams();
        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;
        layoutParams.width = windowWidth;
        // Starts at full screen width with a 4:3 height; for example, 1080 px wide gives 810 px
        // high.
        layoutParams.height = windowWidth * 3 / 4;

        ipcglView.setLayoutParams(layoutParams);
        ipcglView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index, so a second finger going down arrives as
                // ACTION_POINTER_DOWN and shares this branch.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:
                        // Each down, including a second finger, resets the start point to pointer
                        // 0. With two pointers down, their spacing becomes the zoom reference.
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
                            Log.i("123" , "iszoom = " + isZoom);
                            // Each change of more than 10 px in finger spacing grows or shrinks
                            // the view by 10% and resets the reference. Height comes from the old
                            // width: 1080 wide grows to 1188, and 1080*3/4 = 810 (integer
                            // division) times 1.1 gives 891 high.
                            if((currentDistance - lastDistance) > 10.0f) {
                                Log.d("123" , "放大！！！");
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ipcglView
                                        .getLayoutParams();
                                layoutParams.width = (int) (ipcglView.getWidth() * 1.1);
                                layoutParams.height = (int) (ipcglView.getWidth() * 3 / 4 * 1.1);
                                ipcglView.setLayoutParams(layoutParams);
                                lastDistance = currentDistance;
                            } else if ((currentDistance - lastDistance) < (-10.0f)) {
                                Log.d("123" , "缩小！！！");
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ipcglView
                                        .getLayoutParams();
                                layoutParams.width = (int) (ipcglView.getWidth() * 0.9);
                                layoutParams.height = (int) (ipcglView.getWidth() * 3 / 4 * 0.9);
                                ipcglView.setLayoutParams(layoutParams);
                                lastDistance = currentDistance;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int windowWidth = metrics.widthPixels;
                        int windowHeigth = metrics.heightPixels;
                        // Releases do nothing while no stream is playing, and the event is still
                        // consumed.
                        if (currentPlayer == null || !currentPlayer.isPlaying()) {
                            return true;
                        }
                        // When zoomed or wider than the screen, a drag of more than 50 px moves
                        // the view 150 px in that direction. Horizontal drags win over vertical
                        // ones, and only one axis moves per release.
                        if (isZoom || (ipcglView.getWidth() > windowWidth)) { //放大或图片宽大于窗口宽 左右滑动
                            if (mCurPosX - mPosX > 0 && Math.abs(mCurPosX - mPosX) > 50) {
                                ipcglView.setX(ipcglView.getX() + 150);
                            } else if (mCurPosX - mPosX < 0 && Math.abs(mCurPosX - mPosX) > 50) {
                                ipcglView.setX(ipcglView.getX() - 150);
                            } else if (mCurPosY - mPosY > 0 && Math.abs(mCurPosY - mPosY) > 50) {
                                ipcglView.setY(ipcglView.getY() + 150);
                            } else if (mCurPosY - mPosY < 0 && Math.abs(mCurPosY - mPosY) > 50) {
                                ipcglView.setY(ipcglView.getY() - 150);
                            }
                        } else {
                            // At normal size, a drag of more than 150 px sends a pan command
                            // instead: rightward sends 4, leftward 6, downward 0, upward 2. The
                            // release then ends without the size and position checks below.
                            if (mCurPosX - mPosX > 0 && Math.abs(mCurPosX - mPosX) > 150) {
                                ipcMove(4);
                            } else if (mCurPosX - mPosX < 0 && Math.abs(mCurPosX - mPosX) > 150) {
                                ipcMove(6);
                            } else if (mCurPosY - mPosY > 0 && Math.abs(mCurPosY - mPosY) > 150) {
                                ipcMove(0);
                            } else if (mCurPosY - mPosY < 0 && Math.abs(mCurPosY - mPosY) > 150) {
                                ipcMove(2);
                            }
                            break;
                        }
                        //如果图片宽小于窗口宽度，还原其大小及初始位置
                        if (ipcglView.getWidth() < windowWidth) {
                            // Shrunk below screen width: back to the starting 4:3 size at the
                            // origin.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ipcglView
                                    .getLayoutParams();
                            layoutParams.width = windowWidth;
                            layoutParams.height = windowWidth * 3 / 4;
                            ipcglView.setLayoutParams(layoutParams);
                            ipcglView.setX(0);
                            ipcglView.setY(0);
                        } else if (ipcglView.getWidth() > windowWidth*4) {//放大4倍之后，还原初始大小
                            // Past four times the screen width, the view is resized to full window
                            // height with a 4:3 width; for example, 1920 px tall gives 1920/3*4 =
                            // 2560 px wide. Its position is kept.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ipcglView
                                    .getLayoutParams();
                            layoutParams.height = windowHeigth;
                            layoutParams.width = windowHeigth / 3 * 4;
                            ipcglView.setLayoutParams(layoutParams);
                        }
                        //如果图片移动到窗口边界，回弹至初始位置
                        if (ipcglView.getX() > windowWidth * 3 / 4
                                || ipcglView.getX() + ipcglView.getWidth() < windowWidth * 1 / 4
                                || ipcglView.getY() > windowHeigth * 3 / 5
                                || ipcglView.getY() + ipcglView.getHeight() < windowHeigth * 1 / 4) {
                            // Thresholds: left edge past 3/4 of the window width, right edge left
                            // of 1/4, top below 3/5 of the height, or bottom above 1/4.
                            ipcglView.setX(0);
                            ipcglView.setY(0);
                        }
                        isZoom = false;
                        Log.i("123" , "iszoom = " + isZoom);
                        break;
                }
                // Every event is consumed, so the view receives the whole gesture.
                return true;
            }
        });
    }

    /**
     * 移动监控画面
     */
    private void ipcMove(int direction) {
        if (currentPlayer != null) {
            currentPlayer.move(direction);
        }
    }

    /**
     * 计算两点距离
     */
    private  float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1; for example, (0,0) and (30,40) give 50. With one
        // pointer, getX(1) throws, the exception is caught, and x and y stay 0, giving 0.
        float x = 0;
        float y = 0;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两点中点
     */
    private Point getMidPoint(MotionEvent event){
        // The int cast applies to the sum before integer halving: 101.6 + 200.0 = 301.6 becomes
        // 301, then 150. If a pointer lookup fails, the point stays at (0, 0).
        Point point = new Point();
        try {
            point.set((int)(event.getX(0) + event.getX(1)) / 2,
                    (int)(event.getY(0) + event.getY(1)) / 2);
        }catch (Exception e){
            e.printStackTrace();
        }
        return point;
    }

    /**
     * Can be called from any thread. The work is posted to the UI thread, where it dismisses the
     * progress dialog and any earlier alert before showing the new centered message.
     */
    private void showAlert(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (alert != null) {
                    if(alert.isShowing()) {
                        alert.dismiss();
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(HDIPCMainActivity.this);
                builder.setMessage(msg);
                builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                alert = builder.show();
                TextView msgText = (TextView) alert.findViewById(android.R.id.message);
                msgText.setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * 处理垂直水平状态改变
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored before the posted work so that onConnectSuccess, if it runs later, sees the
        // current orientation.
        currentOrientation = newConfig.orientation;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Landscape fills the screen with the video and hides the navigation bar and both
                // panels. Portrait restores the 4:3 size, the navigation bar and the control view.
                // Both branches drop any zoom offset by moving the view back to the origin.
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int windowWidth = metrics.widthPixels;
                    int windowHeigth = metrics.heightPixels;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ipcglView
                            .getLayoutParams();
                    layoutParams.width = windowWidth;
                    layoutParams.height = windowHeigth;
                    ipcglView.setLayoutParams(layoutParams);
                    ipcglView.setX(0);
                    ipcglView.setY(0);
                    navBar.setVisibility(View.GONE);
                    featureView.setVisibility(View.GONE);
                    moveView.setVisibility(View.GONE);
                } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int windowWidth = metrics.widthPixels;
                    int windowHeigth = metrics.heightPixels;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ipcglView
                            .getLayoutParams();
                    layoutParams.width = windowWidth;
                    layoutParams.height = windowWidth * 3 / 4;
                    ipcglView.setLayoutParams(layoutParams);
                    ipcglView.setX(0);
                    ipcglView.setY(0);
                    navBar.setVisibility(View.VISIBLE);
                    controlView.setVisibility(View.VISIBLE);
                    //判断连接状态
                    if(isIPCConnect()){
                        featureView.setVisibility(View.VISIBLE);
                    }else{
                        featureView.setVisibility(View.INVISIBLE);
                    }
                    moveView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings menu item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //设置Dialog内容

    View settingView;
    ToggleButton hdBtn;
    private boolean horizontalFlip;
    private boolean verticalFlip;
    /**
     * Null until onConnectSuccess builds the area-1 request, then replaced by the camera's area-1
     * reply. setMotion edits its enable flag and sends it back.
     */
    private HiChipDefines.HI_P2P_S_MD_PARAM mdparam;
    private EditText ssidTextView;
    private EditText pwdTextView;
    private EditText pwdAgainTextView;
    private View wifiView;
    ToggleButton horizontalFlipBtn;
    ToggleButton verticalFlipBtn;
    /**
     * Alarm parameters from the alarm reply; setMotion resends them when enabling detection and
     * skips them while they are null.
     */
    HiChipDefines.HI_P2P_S_ALARM_PARAM param;
    private List<HiChipDefines.SWifiAp> wifi_list = Collections.synchronizedList(new ArrayList<HiChipDefines.SWifiAp>());
    private ArrayList<String> mWifiData = new ArrayList();

    private void initSettingView() {
        // settingView is inflated once without a parent and reused by every settings dialog. Most
        // rows dismiss the dialog and null settingDialog before running their action; the flip and
        // motion toggles act with the dialog left open.
        this.settingView = LayoutInflater.from(this).inflate(R.layout.xiaohei_setting, null);

        TextView textView = (TextView) this.settingView.findViewById(R.id.generate_new_text);
        textView.setText(LocaleStrings.translate(this.getResources().getString(R.string.xiaohei_ipc_change_pwd)));
        LinearLayout toChangePwdBtn = (LinearLayout) this.settingView.findViewById(R.id.generate_new_pwd);
        toChangePwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                toChangePwd();
            }
        });

        TextView realIDView = (TextView)settingView.findViewById(R.id.ipc_real_id_text);
        realIDView.setText(LocaleStrings.translate(this.getResources().getString(R.string.xiaohei_ipc_real_id)));
        LinearLayout realIDBtn = (LinearLayout)settingView.findViewById(R.id.ipc_real_id);
        realIDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                try {
                    // Shows the "pid" value from the stored JSON.
                    JSONObject json = new JSONObject(data.getJson());
                    toShowAlert(JsonUtils.getJsonString(json, "pid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        TextView ipcTextView = (TextView)settingView.findViewById(R.id.ipc_ip_text);
        ipcTextView.setText(LocaleStrings.translate(this.getResources().getString(R.string.xiaohei_ipc_ip)));
        LinearLayout ipBtn = (LinearLayout)settingView.findViewById(R.id.ipc_ip);
        ipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                // Shows address 0 as reported by the camera object.
                toShowAlert(data.getCamera().getAddr(0));
            }
        });

        TextView setHDText = (TextView) settingView.findViewById(R.id.set_hd_text);
        setHDText.setText(LocaleStrings.translate(this.getResources().getString(R.string.hd)));
        this.hdBtn = (ToggleButton)this.settingView.findViewById(R.id.set_hd_btn);
        hdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only while settingDialog is non-null. It then closes the dialog and saves
                // the new HD mode, which calls popViewController if the save found its entry.
                if(settingDialog != null){
                    settingDialog.dismiss();
                    settingDialog = null;
                    toChangeHD(hdBtn.isChecked());
                }
            }
        });

        TextView syncTimezoneText = (TextView)this.settingView.findViewById(R.id.sync_timezone_text);
        syncTimezoneText.setText(LocaleStrings.translate("SYNC with phone's timezone"));
        LinearLayout syncTimezone = (LinearLayout) this.settingView.findViewById(R.id.sync_timezone_cell);
        syncTimezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                syncTimezone();
            }
        });

        LinearLayout setWifiBtn = (LinearLayout)this.settingView.findViewById(R.id.set_wifi_cell);
        setWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                setWifi();
            }
        });

        ((TextView) this.settingView.findViewById(R.id.set_wifi_text)).setText(LocaleStrings.translate("Wifi Setting"));
        ((TextView) this.settingView.findViewById(R.id.horizontal_flip_text)).setText(LocaleStrings.translate("Horizontal Flip"));
        this.horizontalFlipBtn = ((ToggleButton) this.settingView.findViewById(R.id.horizontal_flip_btn));
        this.horizontalFlipBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip toggle updates its own flag and resends the whole display struct
                // through setFlip.
                if(isChecked){
                    horizontalFlip = true;
                    setFlip();
                }else{
                    horizontalFlip = false;
                    setFlip();
                }
            }
        });
        ((TextView) this.settingView.findViewById(R.id.vertical_flipt_text)).setText(LocaleStrings.translate("Vertical Flip"));
        this.verticalFlipBtn = ((ToggleButton) this.settingView.findViewById(R.id.vertical_flipt_btn));
        this.verticalFlipBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    verticalFlip = true;
                    setFlip();
                }else{
                    verticalFlip = false;
                    setFlip();
                }
            }
        });

        ((TextView) this.settingView.findViewById(R.id.format_text)).setText(LocaleStrings.translate("Format SD Card"));
        LinearLayout formatCell = (LinearLayout) this.settingView.findViewById(R.id.format_cell);
        formatCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                // Formatting needs two confirmations; only the second Yes sends the format
                // command.
                new AlertDialog.Builder(HDIPCMainActivity.this).setTitle(
                        LocaleStrings.translate("Warning")).setMessage(
                        LocaleStrings.translate("Format SD Card?"))


                        .setPositiveButton(LocaleStrings.translate("Yes"),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new AlertDialog.Builder(HDIPCMainActivity.this)
                                                .setTitle(
                                                        LocaleStrings.translate("Warning"))
                                                .setMessage(
                                                        LocaleStrings.translate("Are you sure format SD Card?"))
                                                .setPositiveButton(LocaleStrings.translate("Yes"),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                formatSDCard();
                                                            }
                                                        }
                                                )

                                                .setNegativeButton(
                                                        LocaleStrings.translate("No"),
                                                        null).show();
                                    }
                                })
                        .setNegativeButton(LocaleStrings.translate("No"), null).show();
            }
        });

        ((TextView) this.settingView.findViewById(R.id.motion_detect_text)).setText(LocaleStrings.translate("Motion Detect"));
        this.motionDetectBtn = ((ToggleButton)this.settingView.findViewById(R.id.motion_detect_btn));
        // Uses a click listener rather than a checked-change listener, so the setChecked call from
        // the motion reply sends no command. Clicks while not playing change only the toggle.
        this.motionDetectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isIPCConnect()) {
                    setMotion(motionDetectBtn.isChecked());
                }
            }
        });

        ((TextView) this.settingView.findViewById(R.id.play_record_text)).setText(LocaleStrings.translate("Play Record"));
        LinearLayout playRecordCell = (LinearLayout)this.settingView.findViewById(R.id.play_record_cell);
        playRecordCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                settingDialog = null;
                playRecord();
            }
        });
    }

    /**
     * 切换HD模式
     */
    private void toChangeHD(boolean hd){
        try {
            JSONObject json = new JSONObject(data.getJson());
            // A checked toggle stores HDMode 0 and an unchecked one stores 1, the same key that
            // onConnectSuccess reads. popViewController is called only when toSaveIpc found the
            // entry to update.
            json.put("HDMode", hd ? 0 : 1);
            if(toSaveIpc(json)){
                popViewController(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initWifiView() {
        // The Wi-Fi form is inflated once and reused. The SSID field is read-only and filled from
        // the chosen list entry, and both password fields mask their input.
        this.wifiView = LayoutInflater.from(this).inflate(R.layout.set_wifi, null);
        ((TextView) this.wifiView.findViewById(R.id.ssid_label)).setText(LocaleStrings.translate("SSID"));
        ((TextView) this.wifiView.findViewById(R.id.pwd_label)).setText(LocaleStrings.translate("Password"));
        ((TextView) this.wifiView.findViewById(R.id.pwd_again_label)).setText(LocaleStrings.translate("Password Again"));
        this.ssidTextView = ((EditText) this.wifiView.findViewById(R.id.ssid_value));
        this.ssidTextView.setEnabled(false);
        this.pwdTextView = ((EditText) this.wifiView.findViewById(R.id.pwd_value));
        this.pwdTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.pwdTextView.requestFocus();
        this.pwdAgainTextView = ((EditText) this.wifiView.findViewById(R.id.pwd_again_value));
        this.pwdAgainTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * 设置录像回放，录像搜索
     */
    private void playRecord() {
        // The camera data reaches the record search screen through a static field, set before the
        // activity starts.
        Intent intent = new Intent();
        intent.setClass(HDIPCMainActivity.this, HDRecordSearchActivity.class);
        HDRecordSearchActivity.mIpcData = data;
        HDIPCMainActivity.this.startActivity(intent);
    }

    /**
     * IPC连接状态
     */
    private boolean isIPCConnect() {
        // Connected here means the player exists and is playing, so every handler gated by this
        // check is refused while connecting or after a failed connection.
        if(currentPlayer != null && currentPlayer.isPlaying()){
            return true;
        }
        return false;
    }

    /**
     * 设置移动侦测
     */
    private void setMotion(boolean motion) {
        // Needs mdparam from the connection step; before it exists, the call does nothing.
        if(mdparam == null){
            return;
        }
        // Enabling sets the area's enable flag to 1, sends it, then resends the cached alarm
        // parameters if any. Disabling sends the flag 0 only.
        if(motion) {
            HDIPCMainActivity.this.mdparam.struArea.u32Enable = 1;
            data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_SET_MD_PARAM,
                    HDIPCMainActivity.this.mdparam.parseContent());
            if(param != null) {
                data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_SET_ALARM_PARAM,
                        param.parseContent());
            }
        }else{
            HDIPCMainActivity.this.mdparam.struArea.u32Enable = 0;
            data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_SET_MD_PARAM,
                    HDIPCMainActivity.this.mdparam.parseContent());
        }
    }

    private void formatSDCard() {
        this.data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_SET_FORMAT_SD, null);
    }

    /**
     * 处理上下左右翻转
     */
    private void setFlip() {
        // Each flag becomes 1 or 0 in the cached display struct, which is sent whole; the settings
        // button only opens once that struct has been received.
        if(this.horizontalFlip) {
            this.data.getDisplay().u32Mirror = 1;
        }else{
            this.data.getDisplay().u32Mirror = 0;
        }
        if(this.verticalFlip){
            this.data.getDisplay().u32Flip = 1;
        }else{
            this.data.getDisplay().u32Flip = 0;
        }
        this.data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_SET_DISPLAY_PARAM,
                this.data.getDisplay().parseContent());
    }

    /**
     * 设置Wifi
     */
    private void setWifi(){
        // Lists the names parsed from the last Wi-Fi list reply; an empty list gives a dialog with
        // no items.
        showWifiDialog(mWifiData);
    }

    private void showWifiDialog(ArrayList<String> wifiList){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Wifi Setting");
        builder.setItems(wifiList.toArray(new String[wifiList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showWifiInputDialog(which);
            }
        });
        builder.show();
    }

    private void showWifiInputDialog(final int index){
        this.ssidTextView.setText(mWifiData.get(index));

        // Like settingView, the reused form must be detached from its previous dialog before it
        // can be added again.
        ViewGroup tempParent = (ViewGroup)this.wifiView.getParent();
        if (tempParent != null) {
            tempParent.removeView(this.wifiView);
        }
        this.pwdTextView.setText("");
        this.pwdAgainTextView.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocaleStrings.translate("Wifi Setting"));
        builder.setView(this.wifiView);
        builder.setNegativeButton(LocaleStrings.translate("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(LocaleStrings.translate("Confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks run in order: empty SSID, mismatched passwords, then empty password. Each
                // failure shows a centered alert and stops. AlertDialog buttons dismiss the input
                // dialog anyway, so after a failed check the user has to reopen it from the list.
                if ("".equals(HDIPCMainActivity.this.ssidTextView.getText().toString())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(HDIPCMainActivity.this);
                    builder.setMessage(LocaleStrings.translate("empty ssid is forbidden"));
                    builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                    AlertDialog alertDialog=builder.show();
                    TextView msgText = (TextView)alertDialog.findViewById(android.R.id.message);
                    msgText.setGravity(Gravity.CENTER);
                    return;
                }
                String password = HDIPCMainActivity.this.pwdTextView.getText().toString();
                String passwordAgain = HDIPCMainActivity.this.pwdAgainTextView.getText().toString();

                if(!password.equals(passwordAgain)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HDIPCMainActivity.this);
                    builder.setMessage(LocaleStrings.translate("The two passwords you entered did not match"));
                    builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                    AlertDialog alertDialog=builder.show();
                    TextView msgText = (TextView)alertDialog.findViewById(android.R.id.message);
                    msgText.setGravity(Gravity.CENTER);
                    return;
                }

                if ("".equals(password) || "".equals(passwordAgain)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(HDIPCMainActivity.this);
                    builder.setMessage(LocaleStrings.translate("empty password is forbidden"));
                    builder.setNegativeButton(LocaleStrings.translate("OK"), null);
                    AlertDialog alertDialog=builder.show();
                    TextView msgText = (TextView)alertDialog.findViewById(android.R.id.message);
                    msgText.setGravity(Gravity.CENTER);
                    return;
                }

                if (HDIPCMainActivity.this.ssidTextView.getText().toString().length() > 0) {
                    // A non-cancelable progress dialog waits for the Wi-Fi setting reply, which
                    // dismisses it in receiveIOCtrlData.
                    dialog.dismiss();
                    HDIPCMainActivity.this.progressDialog = ProgressDialog.show(HDIPCMainActivity.this,
                            "", LocaleStrings.translate("Please wait"), true, false);

                    toDoSetWifi(index, HDIPCMainActivity.this.pwdAgainTextView.getText().toString());
                }
            }
        });
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    private void toDoSetWifi(int position,String password) {
        // Mode, encryption type and SSID come from the parsed access point at the chosen index.
        // The password is sent as its bytes in the platform default charset.
        this.data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_SET_WIFI_PARAM, HiChipDefines.HI_P2P_S_WIFI_PARAM.parseContent(0, 0, this.wifi_list.get(position).Mode, this.wifi_list.get(position).EncType, this.wifi_list.get(position).strSSID, password.getBytes()));
    }

    private void toShowAlert(String msg) {
        // Shows msg through LocaleStrings.translate with an info icon; OK only closes it.
        new AlertDialog.Builder(this).setMessage(LocaleStrings.translate(msg)).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(LocaleStrings.translate(this.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void syncTimezone(){
        // Live view is stopped and a non-cancelable progress dialog is shown. The time-zone reply
        // dismisses it, reboots the camera and shows a notice.
        this.data.getCamera().stopLiveShow();
        this.progressDialog = ProgressDialog.show(this, "", LocaleStrings.translate("Please wait"), true, false, null);
        this.progressDialog.show();

        int timeZone = getCurrentTimeZone();
        this.data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_SET_TIME_ZONE, HiChipDefines.HI_P2P_S_TIME_ZONE.parseContent(0, timeZone, 0));
    }

    public static int getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Whole hours of the current UTC offset, daylight saving included, truncated toward zero:
        // +5:30 gives 5.5 then 5, and -3:30 gives -3.5 then -3.
        return (int) (tz.getOffset(System.currentTimeMillis()) / 3600000.0d);
    }

    private void toChangePwd() {
        final EditText editText = new EditText(this);
        // Pre-fills the current password. On OK, old and new auth structs are built with the same
        // username and sent in one request, new first. The camera password changes locally right
        // away; the reply handler then saves it and calls popViewController.
        editText.setText(this.data.getCamera().getPassword());
        new AlertDialog.Builder(this).setTitle(LocaleStrings.translate(this.getResources().getString(R.string.xiaohei_ipc_change_pwd)))
                .setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                .setPositiveButton(LocaleStrings.translate(this.getResources().getString(R.string.ok)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HDIPCMainActivity.this.progressDialog = ProgressDialog.show(HDIPCMainActivity.this, "", LocaleStrings.translate("Please wait"), true, false, null);
                                byte[] oldParams = HiChipDefines.HI_P2P_S_AUTH.parseContent(0, HDIPCMainActivity.this.data.getCamera().getUsername(),
                                        HDIPCMainActivity.this.data.getCamera().getPassword());
                                byte[] newParams = HiChipDefines.HI_P2P_S_AUTH.parseContent(0, HDIPCMainActivity.this.data.getCamera().getUsername(),
                                        editText.getText().toString());
                                HDIPCMainActivity.this.data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_SET_USER_PARAM,
                                        HiChipDefines.HI_P2P_SET_AUTH.parseContent(newParams, oldParams));
                                HDIPCMainActivity.this.data.getCamera().setPassword(editText.getText().toString());
                            }
                        }).setNegativeButton(LocaleStrings.translate(this.getResources().getString(R.string.cancel)), null).show();
    }

    /**
     * 保存密码
     */
    private void toSavePassword(String password){
        // Null or empty input is ignored. Otherwise the password is put into a copy of the stored
        // JSON and saved, and popViewController is called even if the save found no entry.
        if (com.google.common.base.Strings.isNullOrEmpty(password)) {
            return;
        }

        try {
                JSONObject json = new JSONObject(this.data.getJson());
                json.put("password", password);
                toSaveIpc(json);
                popViewController(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存IPC配置信息到缓存
     */
    private boolean toSaveIpc(JSONObject json) {
        // Finds the camera by the "index" launch extra in the current device's hd_camera_accessory
        // list; a missing extra gives -1. If the index is -1 or out of range, nothing is saved and
        // false is returned.
        DataCache dc = new DataCache(this);
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dc);
        ArrayList<Map<String,String>> hdCameraArr = (ArrayList<Map<String,String>>) device.get("hd_camera_accessory");

        if (hdCameraArr == null) {
            hdCameraArr = com.google.common.collect.Lists.newArrayList();
        }

        int index = getIntent().getIntExtra("index", -1);
        if((index != -1)&&(index < hdCameraArr.size())){
            Map<String,String> tempMap = hdCameraArr.get(index);

            // The whole JSON is encrypted with the local camera key and stored under the entry's
            // hd_camera_accessory key, replacing the old value. The entry map is changed in place,
            // so putting the list back saves the change.
            tempMap.put("hd_camera_accessory", Crypto.encrypt(json.toString(), AppConstants.localCameraKey));

            device.put("hd_camera_accessory", hdCameraArr);
            DeviceUtils.saveDevice(dc, device);

            // Two refresh events let other screens reload the accessory data.
            EventBus.getDefault().post(new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null));
            EventBus.getDefault().post(new Event("EVENT_REFRESH_ACCESSORY_LIST", null));

            return true;
        }
        return false;
    }

    /**
     * SDK获取或设置小黑参数回调
     */
    @Override
    public void receiveIOCtrlData(HiCamera camera, final int type, final byte[] bytes, final int result) {
        // Replies from other cameras are ignored, and only replies with result 0 are handled.
        if(camera != this.data.getCamera()){
            return;
        }
        if (result == 0) {
            if (type == HiChipDefines.HI_P2P_GET_DISPLAY_PARAM) {
                // Caching the display struct enables the settings button and gives setFlip its
                // base values.
                this.data.setDisplay(new HiChipDefines.HI_P2P_S_DISPLAY(bytes));
            } else if (type != 12807) {
                if (type == HiChipDefines.HI_P2P_SET_TIME_ZONE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // progressDialog here is the one syncTimezone created before sending
                            // the request.
                            if (HDIPCMainActivity.this.progressDialog.isShowing()) {
                                HDIPCMainActivity.this.progressDialog.dismiss();
                            }
                        }
                    });
                    // 时区同步完成，重启摄像机
                    this.data.getCamera().sendIOCtrl(HiChipDefines.HI_P2P_SET_REBOOT, new byte[0]);
                    showAlert(LocaleStrings.translate("Smart camera's timezone is synchronized with your smartphone, camera restarting, please try angin later"));
                } else if (type == HiChipDefines.HI_P2P_GET_ALARM_PARAM) {
                    this.param = new HiChipDefines.HI_P2P_S_ALARM_PARAM(bytes);
                } else if (type == HiChipDefines.HI_P2P_GET_MD_PARAM) {
                    HiChipDefines.HI_P2P_S_MD_PARAM temp = new HiChipDefines.HI_P2P_S_MD_PARAM(bytes);
                    // Only area-1 replies replace mdparam, matching the area-1 request sent after
                    // connecting; the toggle is updated on the UI thread.
                    if (temp.struArea.u32Area == 1) {
                        mdparam = temp;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HDIPCMainActivity.this.motionDetectBtn.setChecked(mdparam.struArea.u32Enable == 1);
                            }
                        });
                    }
                }
            }
            // WiFi热点列表
            if (type == HiChipDefines.HI_P2P_GET_WIFI_LIST) {
                // The reply starts with a little-endian entry count, followed by entries of
                // SWifiAp.getTotalSize() bytes. Entry i starts at 4 + i * size: a 32-byte name,
                // then one byte each for mode, encryption type, signal and status. Entry 0 spans
                // bytes 4 to 39, so a reply shorter than 40 bytes gives an empty list.
                int nCount = (bytes != null && bytes.length >= 4) ? Packet.byteArrayToInt_Little(bytes, 0) : 0;
                int nSize = HiChipDefines.SWifiAp.getTotalSize();
                // Both lists are cleared together so their indexes stay aligned, even when the
                // reply is empty or short.
                this.wifi_list.clear();
                this.mWifiData.clear();
                if (nCount > 0 && bytes.length >= 40) {
                    for (int i = 0; i < nCount; i++) {
                        int index = (i * nSize) + 4;
                        // Stops at the first entry that would run past the data. index < 4 catches
                        // an int overflow of i * size, so a count larger than the data cannot read
                        // out of range.
                        if (index < 4 || index + 32 + 4 > bytes.length) {
                            break;
                        }
                        byte[] name = new byte[32];
                        System.arraycopy(bytes, index, name, 0, 32);
                        byte mode = bytes[index + 32];
                        byte enctype = bytes[index + 32 + 1];
                        byte signal = bytes[index + 32 + 1 + 1];
                        byte status = bytes[index + 32 + 1 + 1 + 1];
                        this.mWifiData.add(Packet.getString(name));
                        this.wifi_list.add(new HiChipDefines.SWifiAp(name, mode, enctype, signal, status));
                    }
                }
            }
            // The Wi-Fi setting reply only closes the waiting dialog.
            if (type == HiChipDefines.HI_P2P_SET_WIFI_PARAM) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (HDIPCMainActivity.this.progressDialog != null) {
                            HDIPCMainActivity.this.progressDialog.dismiss();
                        }
                    }
                });
            } else if (type == HiChipDefines.HI_P2P_SET_USER_PARAM) {
                // The password-change reply saves the password already set on the camera object,
                // through toSavePassword, which also calls popViewController.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (HDIPCMainActivity.this.progressDialog != null) {
                            HDIPCMainActivity.this.progressDialog.dismiss();
                        }
                        toSavePassword(data.getCamera().getPassword());
                    }
                });
            }
        }
    }

    /**
     * Session state changes are not handled here; connection progress comes through the
     * ConnectionCallback in connectIPC.
     */
    @Override
    public void receiveSessionState(HiCamera camera, int state) {

    }
}
