/*
 * Sets up the process: it starts the crash handler, restores the saved log list, registers with
 * EventBus, loads a native library from private storage, and initializes the HTTP client and the
 * camera SDK. SMS commands queued as CommandSender entries are sent one at a time. sendBuilder
 * starts the head of the queue, spacing sends at least 12 seconds apart. The KEY_SMS_SENDED event
 * removes the head, records the outcome in the persisted logs, posts status and progress events,
 * and schedules the next send. sendStatus is the flag shared by these steps. The same event
 * handler shows an alarm prompt that can open the camera list, and runs a remote version check
 * that may offer an update. openIPC launches an installed external camera app with a bundle built
 * from an accessory map, or offers to download that app.
 */
package dradazo.itaffy.me.dradazo;

import de.greenrobot.event.EventBus;

import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.gui.accessory.ListIPCActivity;
import dradazo.itaffy.me.dradazo.util.ApiClient;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.CrashHandler;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.SmsSender;
import dradazo.itaffy.me.dradazo.util.Translator;

import language.core.base.LanguageConstants;

import config.AppConstants;

import com.keyparser.DeviceKeyParser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hichip.sdk.HiChipSDK;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cz.msebera.android.httpclient.Header;

public class MainApplication extends Application implements Html.ImageGetter {

    /**
     * Used as the context of the install-camera-app dialog in openIPC; this class never assigns
     * it.
     */
    public Context currentContext;
    private static MainApplication instance;
    public static String dpi;
    private final int RESULT_OK = -1;
    private String ipcSupplier;
    /**
     * Any nonzero value makes sendBuilder return without sending, so queued entries wait until it
     * is cleared.
     */
    public int sendStatus; //0为不发送 1为发送
    private Map<String, Object> versionMap;
    /**
     * Time in milliseconds of the last send attempt, used to space sends; 0 means nothing has been
     * sent yet.
     */
    public static long timecamp = 0;

    public CommandSender currentBuilder;
    public ArrayList<CommandSender> builders;
    /**
     * A single shared client, used here for the version check.
     */
    public static com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MainApplication", "app was inited.");

        CrashHandler h = CrashHandler.getInstance();
        h.init(this);

        // share() returns null until this line runs.
        instance = this;

        smsQueue = com.google.common.collect.Lists.newArrayList();
        smsObject = new SmsSender(this);
        sendStatus = 0;
        DataCache app = new DataCache(MainApplication.this);
        // On a fresh instance logs is null, so the list saved under KEY_LOGS is restored. If no
        // value is stored, Gson returns null and an empty list is used instead.
        if (logs == null) {
            String logsJson = app.readString("KEY_LOGS");
            Gson gson = new Gson();
            logs = gson.fromJson(logsJson, ArrayList.class);
            if (logs == null) logs = com.google.common.collect.Lists.newArrayList();
        }

        // The registration lasts for the life of the process, so onEvent receives send results,
        // alarm messages and the version-check event.
        EventBus.getDefault().register(this);
        String loadFile = "libvoiceRecog.so";
        // The library is first copied into private storage and then loaded from there.
        loadLib(loadFile);
        initHttp();
       initIPCSDK();
    }

    public static MainApplication share() {
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * SmsSender实例对象
     */
    public SmsSender smsObject;
    /**
     * 存放要发送的短信的消息队列
     */
    public ArrayList<Object> smsQueue;
    /**
     * Queue length just after the last enqueue; onEvent divides the number of sent entries by it
     * to get progress.
     */
    public int totalSmsQueueSize;
    public ArrayList<Map<String, Object>> logs;


    /**
     * 发送SMS
     *
     * @param PhoneNum 手机号
     * @param text     信息
     */
    public void sendSMSByQueue(String PhoneNum, String text) {
        if (smsQueue == null) smsQueue = com.google.common.collect.Lists.newArrayList();


        Map<String, String> item = com.google.common.collect.Maps.newHashMap();
        item.put("KEY_PHONE", PhoneNum);
        item.put("KEY_CMD", text);
        item.put("KEY_SMSSTATUS", "KEY_SMSSTATUS_READY");

        // Items are only ever appended here. A send happens immediately only when idle, and
        // sendStatus is left unchanged.
        smsQueue.add(item);//内容
        totalSmsQueueSize = smsQueue.size();
        if (sendStatus == 0) {
            smsObject.sendSms(this, PhoneNum, text);
        }
    }

    /**
     * Enqueues the entry and tries to send. During a send, sendBuilder returns at once, so the new
     * entry waits until the KEY_SMS_SENDED handling calls sendBuilder again.
     */
    public void addSMSByQueue(CommandSender builder) {
        if (builders == null) builders = com.google.common.collect.Lists.newArrayList();
        builders.add(builder);
        totalSmsQueueSize = builders.size();
        sendBuilder();
    }

    private void sendBuilder() {
        if (sendStatus != 0) return;
        // An empty queue reports full progress (1.0) and stays idle.
        if (builders.size() <= 0) {
            sendStatus = 0;
            Event progressEvent = new Event("KEY_SMSSTATUS_PROGRESS", Float.valueOf(1.0F));
            EventBus.getDefault().post(progressEvent);
            return;
        }
        // The head entry stays in the list while it is sending; onEvent removes it when the sent
        // event arrives.
        currentBuilder = builders.get(0);
        final String phone = currentBuilder.phone;
        final String command = currentBuilder.command;
        if (sendStatus == 0) {
            sendStatus = 1;
            Event sendingEvent = new Event("KEY_SMSSTATUS_SENDING", currentBuilder);
            EventBus.getDefault().post(sendingEvent);
            // The delay is 12000 minus the time since the last send, floored at 0. If the last
            // send was 5000 ms ago, the wait is 7000 ms; on the first send timecamp is 0, so there
            // is no wait. timecamp is updated when the send is scheduled, not when the SMS
            // actually goes out.
            long sinceLastSend = System.currentTimeMillis() - timecamp;
            timecamp = System.currentTimeMillis();

            long delay = 12000L - sinceLastSend;
            if (delay < 0) delay = 0;

            // For the phone "88888888" no SMS is sent. Instead, the sent event is posted after 1 s
            // and a reply after 4 s. The reply is "8" followed by the entry's code without its
            // first character, so code "51234" gives "81234".
            if ((!phone.equals("88888888"))) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        smsObject.sendSms(MainApplication.this, phone, command);
                    }
                }, delay);
            } else {


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Event sentEvent = new Event("KEY_SMS_SENDED", "");
                        EventBus.getDefault().post(sentEvent);
                    }
                }, 1000);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String codeDigits = currentBuilder.code.substring(1);
                        Event replyEvent = new Event("EVENT_SMS_REVICE_CODE", "8" + codeDigits);
                        EventBus.getDefault().post(replyEvent);
                    }
                }, 1000 * 4);
            }
        }
    }

    /**
     * KEY_SMS_SENDED ends the current send. The head entry is removed, and its status depends on
     * whether the event carries an error. A log entry is appended and stored, status and progress
     * events are posted, and after NEXT_SMS_DELAY the next entry is started.
     */
    public void onEvent(Event event) {
        if (event.tag.equals("KEY_SMS_SENDED")) {
            if (builders.size() > 0) builders.remove(0);
            String statusTag = "KEY_SMSSTATUS_SENDED";
            if (event.error != null) {
                currentBuilder.status = CommandSender.STATUS_ERROR;
                statusTag = "KEY_SMSSTATUS_SENDEDERROR";
            } else {
                currentBuilder.status = CommandSender.STATUS_SENT;
            }
            if (logs == null) logs = com.google.common.collect.Lists.newArrayList();
            Map<String, Object> log = com.google.common.collect.Maps.newHashMap();
            log.put("LOGS_STATUS", currentBuilder.status);
            log.put("LOGS_DESCRIPTION", currentBuilder.label);
            log.put("LOGS_TIME", System.currentTimeMillis());
            logs.add(log);
            DataCache.storeObject("KEY_LOGS", logs);

            Event statusEvent = new Event(statusTag, currentBuilder);
            EventBus.getDefault().post(statusEvent);
            // Example: with 4 queued, after the first removal 3 remain, so progress is (4 − 3) / 4
            // = 0.25. An emptied queue forces the value to 1.
            float progress = (float) (totalSmsQueueSize - builders.size()) / (float) totalSmsQueueSize;
            if (builders.size() <= 0) {
                sendStatus = 0;
                progress = 1;
            }
            Event progressEvent = new Event("KEY_SMSSTATUS_PROGRESS", progress);
            EventBus.getDefault().post(progressEvent);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // While the queue still has entries, sendStatus stays 1 until this delay has
                    // passed, so the spacing between messages also covers NEXT_SMS_DELAY.
                    sendStatus = 0;
                    sendBuilder();
                }
            }, Constants.NEXT_SMS_DELAY);
        } else if (event.tag.equals("EVENT_SMS_REVICEIPC")) {

            // The dialog is built on the application context rather than an activity, so its
            // window is given an overlay type before show(): TYPE_APPLICATION_OVERLAY on Android O
            // and later, TYPE_PHONE before that.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.this.getApplicationContext(), AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(Translator.translate("Receive Alarm Message,Open IPC?"));
            builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Yes opens the camera list only when the message text contains "a=openipc";
                    // otherwise either button just closes the dialog.
                    if (((String) event.data).contains("a=openipc")) {
                        openIPCList();
                    }
                }
            });

            builder.setNegativeButton(Translator.translate("No"), null);

            AlertDialog alert = builder.create();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                alert.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
            alert.show();
            TextView te = (TextView) alert.findViewById(android.R.id.message);
            te.setGravity(Gravity.CENTER);
        } else if (event.tag.equals(LanguageConstants.VERSION_CHECK_EVENT)) {
            // The check is skipped entirely when AppConstants.checkVersion is false.
            if (!AppConstants.checkVersion) return;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = AppConstants.versionBaseUrl + AppConstants.versionPath;
                    httpClient.get(url, new com.loopj.android.http.AsyncHttpResponseHandler(true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String json = new String(responseBody, org.apache.commons.codec.CharEncoding.UTF_8);
                                Gson gson = new Gson();
                                versionMap = (Map<String, Object>) gson.fromJson(json, Map.class);
                                // Gson maps numbers to Double, hence the cast through double. A
                                // Status of −1 ends the process immediately.
                                int status = (int) ((double) versionMap.get("Status"));
                                if (status == -1) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                                try {
                                    // Waits 3 seconds on this worker thread before comparing
                                    // versions.
                                    TimeUnit.SECONDS.sleep(3);
                                } catch (Exception e) {
                                }
                                String version = DensityUtil.getVersionName(MainApplication.this.getApplicationContext());
                                if (versionMap.containsKey("Data") && version != null) {
                                    // Compares dotted versions part by part, treating missing
                                    // parts as 0. Installed "1.2" against offered "1.10": 1 equals
                                    // 1, then 2 < 10, so comparison is −1 and the update prompt is
                                    // shown. "1.2" against "1.2.0" compares equal. A non-numeric
                                    // part throws and is caught below.
                                    String[] mine = version.split("\\."), offered = ((String) versionMap.get("Data")).split("\\.");
                                    int comparison = 0;
                                    for (int k = 0; comparison == 0 && k < Math.max(mine.length, offered.length); k++) {
                                        comparison = Integer.compare(k < mine.length ? Integer.parseInt(mine[k]) : 0, k < offered.length ? Integer.parseInt(offered[k]) : 0);
                                    }
                                    if (comparison < 0) {
                                        // The prompt is built in updateAlertHandler, on the thread
                                        // that handler belongs to, not on this callback's thread.
                                        updateAlertHandler.sendEmptyMessage(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    });
                }
            }).start();
        }
    }




    /**
     * Activities registered through addActivity. exitIPCActivitys and exitApp finish them in
     * order, but nothing in this class removes them from the list.
     */
    private List<Activity> activityList = new ArrayList<Activity> ();
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
    public void exitIPCActivitys() {
        for (Activity ac : activityList) {
            ac.finish();
        }
    }
    public void exitApp() {
        for (Activity ac : activityList) {
            ac.finish();
        }
        // Ends the process right after asking each registered activity to finish.
        System.exit(0);
    }
    private void openIPCList() {
        Intent intent = new Intent(this, ListIPCActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

     public void openIPC(Map<String, Object> accessory) {
        // A missing supplier defaults to "tst". Only "tst" and "hsl" map to an action; any other
        // supplier returns with no effect.
        ipcSupplier = (String) accessory.get("accessory_ipc_supplier");
        if (ipcSupplier == null) {
            ipcSupplier = "tst";
        }

        String action = null;
        if (ipcSupplier.equals("tst")) {
            action = AppConstants.tstAction;
        } else if (ipcSupplier.equals("hsl")) {
            action = AppConstants.hslAction;
        } else {
            return;
        }

        // The supplier's app must be installed; otherwise a dialog offers its download link.
        if (DensityUtil.findInstalledPackage(MainApplication.this, ipcSupplier) != null) {
            String key = (String) accessory.get("accessory_key");

            // The decoded key is split at ":" into device ID and password: "ID1:pw" gives devID
            // "ID1" and pwd "pw", and a key with no colon gets an empty password.
            String devKey = DeviceKeyParser.decode(key);


            if (devKey == null || action == null) {
                return;
            }
            try {
                Map<String, Object> dataMap = new HashMap<String, Object>();
                String[] aKey = devKey.split(":");
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("devID", aKey[0]);
                if (aKey.length > 1) {
                    bundle.putString("pwd", aKey[1]);
                } else {
                    bundle.putString("pwd", "");
                }
                bundle.putString("name", (String) accessory.get("accessory_name"));
                // accessory_wifi must be a Boolean. A missing or differently typed value throws
                // here, and the outer catch only prints the stack trace.
                bundle.putBoolean("wifi", (boolean) accessory.get("accessory_wifi"));

                dataMap.put("key", key);
                dataMap.put("id", (String) accessory.get("accessory_id"));
                if ((boolean) accessory.get("accessory_wifi")) dataMap.put("wifi", 1);
                else dataMap.put("wifi", 0);
                dataMap.put("ipc", accessory.get("accessory_ipc_supplier"));
                int feature;
                try {

                    // Each feature flag is formatted without decimals, so Gson's 0.0 becomes 0. A
                    // missing or non-numeric value makes format throw, and the flag then defaults
                    // to 1. The result goes into both the bundle and dataMap.
                    feature = Integer.parseInt(new DecimalFormat("0").format(accessory.get("accessory_ipc_move")));
                    bundle.putInt("accessory_ipc_move", feature);
                    dataMap.put("move", feature);
                } catch (Exception e) {
                    bundle.putInt("accessory_ipc_move", 1);
                    dataMap.put("move", 1);
                }
                try {
                    feature = Integer.parseInt(new DecimalFormat("0").format(accessory.get("accessory_ipc_monitor")));
                    bundle.putInt("accessory_ipc_monitor", feature);
                    dataMap.put("monitor", feature);
                } catch (Exception e) {
                    bundle.putInt("accessory_ipc_monitor", 1);
                    dataMap.put("monitor", 1);
                }
                try {
                    feature = Integer.parseInt(new DecimalFormat("0").format(accessory.get("accessory_ipc_talk")));
                    bundle.putInt("accessory_ipc_talk", feature);
                    dataMap.put("talk", feature);
                } catch (Exception e) {
                    bundle.putInt("accessory_ipc_talk", 1);
                    dataMap.put("talk", 1);
                }

                // Besides dataMap, the bundle carries the language tables as JSON plus the user's
                // password and phone number for the target app.
                bundle.putSerializable("mDataMap", (Serializable) dataMap);
                Gson gs = new Gson();
                bundle.putString("langStr", gs.toJson(LanguageConstants.LANG_STR));
                bundle.putString("defaultLangStr", gs.toJson(LanguageConstants.DEFAULT_LANG_STR));
                bundle.putString("userPwd", DensityUtil.getDevicePwd(this));
                bundle.putString("userPhone", DensityUtil.getSystemNumber(this));
                i.putExtras(bundle);
                i.setAction(action);
                // Setting both the action and the package aims the intent at the installed
                // supplier app only. NEW_TASK is required because startActivity is called from the
                // application context.
                i.setPackage(DensityUtil.findInstalledPackage(MainApplication.this, ipcSupplier).packageName);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Unlike the other dialogs, this one uses currentContext and sets no overlay window
            // type.
            AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
            builder.setMessage(Translator.translate("Install IPC App?"));
            builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = null;
                    // ipcSupplier is a field, so the download URL follows whatever supplier it
                    // holds when the button is clicked.
                    if (ipcSupplier.equals("tst")) {
                        uri = Uri.parse(AppConstants.tstDownloadUrl);
                    } else if (ipcSupplier.equals("hsl")) {
                        uri = Uri.parse(AppConstants.hslDownloadUrl);
                    }
                    if (uri != null) {
                        Intent download = new Intent(Intent.ACTION_VIEW, uri);
                        download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(download);
                    }
                }
            });
            builder.setNegativeButton(Translator.translate("No"), null);
            AlertDialog alert = builder.show();
            TextView te = (TextView) alert.findViewById(android.R.id.message);
            te.setGravity(Gravity.CENTER);
        }
    }

    private void initHttp(){
        ApiClient.initialize();
    }

    public void initIPCSDK() {
        //初始化IPC平台
        HiChipSDK.init(new HiChipSDK.HiChipInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFali(int i, int i1) {
            }

        });
    }

    //取消初始化平台
    public static void unInitIPCSDK(){
        HiChipSDK.uninit();
    }

    /**
     * Created while the application is constructed, so it handles messages on the main thread. The
     * version check sends message 0 from its worker thread to show the update prompt here.
     */
    private Handler updateAlertHandler = new Handler() {
        public void handleMessage(Message msg) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.this.getApplicationContext(), AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(Translator.translate("Warning"));
            builder.setMessage(Translator.translate("Found a new version,update?"));
            // 版本更新
            builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // versionMap holds the last version response; its Url is opened with
                    // ACTION_VIEW when present.
                    if (versionMap != null && versionMap.containsKey("Url")) {
                        Uri uri = Uri.parse((String) versionMap.get("Url"));
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    }
                }
            });
            //不进行版本更新
            builder.setNegativeButton(Translator.translate("No"), null);
            AlertDialog alert = builder.create();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                // Before Android O, this prompt uses TYPE_SYSTEM_ALERT, whereas the alarm prompt
                // uses TYPE_PHONE.
                alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            alert.show();
            TextView message = (TextView) alert.findViewById(android.R.id.message);
            message.setGravity(Gravity.CENTER);
        }
    };

    @Override
    public Drawable getDrawable(String source) {
        return null;
    }

    /**
     * 加载native库
     */
    public void loadLib(String loadFile) {
        // getDir creates the private directory if needed. System.load needs the absolute path
        // built here, and the extraction has to finish first because the load reads that file.
        File file = getDir("jniLibs", Context.MODE_PRIVATE);
        String path = new File(file.getAbsolutePath()+File.separator + loadFile).getAbsolutePath();
        DensityUtil.extractLib(this, loadFile, path);
        System.load(path);

    }
}
