/*
 * Edits one accessory of the current device. resetData reads the launching intent's extras and
 * builds the row list in datas: a header, a name field and rows that depend on the accessory type.
 * getView binds those rows and keeps hold of the name field and the text of the latest action
 * cell. The public methods whose names match the rows' "action" values open pickers or further
 * screens. onNextPageEvent checks the name and then either writes the accessory only to the local
 * device cache, or asks for confirmation, sends an AINFO command and merges the same data into the
 * cache. Extras with a non-empty hd_camera_accessory JSON string go through NewQRPlugin and
 * modifyNewQRPlugin instead, which send no command.
 */
package dradazo.itaffy.me.dradazo.gui.accessory;

import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.gui.accessory.setting.IPCApActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.setting.IPCSonicWave;
import dradazo.itaffy.me.dradazo.gui.accessory.setting.SwitchAccessory;
import dradazo.itaffy.me.dradazo.gui.accessory.setting.SwitchSecurityEvent;
import dradazo.itaffy.me.dradazo.gui.accessory.setting.SwitchTemperature;
import dradazo.itaffy.me.dradazo.gui.accessory.setting.SwitchTimer;
import dradazo.itaffy.me.dradazo.gui.setting.SirenModeSettingActivity;
import dradazo.itaffy.me.dradazo.gui.setting.SmsForwardActivity;
import dradazo.itaffy.me.dradazo.gui.setting.SwitchARMActivity;
import dradazo.itaffy.me.dradazo.gui.setting.SwitchAlarmActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.Crypto;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.JsonUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Relies on the inherited datas list, resetListViewLayout, getView, getItem and the push and pop
 * helpers to show and navigate the rows built here.
 */
public class EditAccessoryActivity extends SmsForwardActivity {


    /**
     * Ordinal into Constants.AccessoryType and the second field of every AINFO command. dTypes 5,
     * 6, 8 and 9 collapse to 0, 7 becomes 1, and any other dType is used as is.
     */
    int accessoryType;
    Constants.AccessoryType accessory;
    /**
     * Position of this accessory in its cached list. Edits replace or merge the entry at this
     * position; new accessories ignore it and are inserted at position 0.
     */
    int accessoryIndex;
    /**
     * Index into modes, picked in setTriggerMode and sent as the mode field of the security
     * command.
     */
    int modeIndex;
    /**
     * Index shared by securityList and securityIDList; 0 is the "Empty" entry, whose ID is the
     * empty string.
     */
    int linkIndex;
    /**
     * Seeds remind for security accessories and is stored unchanged for switches.
     */
    boolean accessoryOn;

    public EditText nameTextView;
    public TextView textView;

    /**
     * Parallel lists: position i of securityIDList holds the din ID of the security accessory
     * named at position i of securityList. Both are built only for cameras.
     */
    ArrayList<String> securityIDList;
    ArrayList<String> securityList;
    public boolean newAccessory;

    /**
     * Camera values copied from the extras into the saved map. They stay null or false when the
     * extra is missing or unreadable.
     */
    String ipc_supplier;
    boolean ipc_wifi;
    String id_8;
    String ipc_key;



    public HashMap<String, Object> bundleMap;
    public String dinID;
    public String id;
    int dType;
    /**
     * The position chosen in this array is the number sent as the mode, so Close is 0 and Door
     * Chime is 4.
     */
    public String[] modes = {Translator.translate("Close"), Translator.translate("Instant"), Translator.translate("24 Hours"), Translator.translate("Home"), Translator.translate("Door Chime")};
    String modeText = Translator.translate("Trigger Mode") + ":    ";
    String linkText = Translator.translate("Link to") + ":   ";
    /**
     * Mirrors of the two switch rows, set by switchOnClick from the row's index value: 1 for
     * remind, 0 for delay.
     */
    public boolean remind;
    public boolean delay;
    private int currentPosition;
    /**
     * Camera feature flags parsed from numeric extras. move, monitor and talk default to 1 and
     * wave to 0 when the extra is absent or can't be parsed. wave == 1 adds the Sonic Wave row.
     */
    private  int ipc_move;
    private int ipc_monitor;
    private int ipc_wave;
    private int ipc_talk;
    private String switchname;
    /**
     * Raw JSON string of an HD camera. When non-empty, both resetData and onNextPageEvent take the
     * QR-plugin path instead of the din ID path.
     */
    private String hdData;
    /**
     * Reads the extras into fields and builds the rows. The rows are built only while datas is
     * null, so later calls keep the existing rows and just relayout.
     */
    @Override
    public void resetData() {
        //左上角按钮图片
        dbf.singleBut.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_nav_singlemode_nor), null, null, null);
        Bundle bundle = getIntent().getExtras();
        hdData = bundle.getString("hd_camera_accessory");
        // A non-empty JSON extra means the accessory has no din ID, so none of the extras below
        // are read.
        if (!com.google.common.base.Strings.isNullOrEmpty(hdData))
        {
            NewQRPlugin(bundle);
            return;
        }
        this.id = bundle.getString("accessory_id");
        this.dinID = bundle.getString("accessory_din_id");
        // The first character of the din ID must be a digit. For example, a din ID starting with 7
        // gives dType 7, which maps to accessoryType 1 and the Wireless Keypad label.
        this.dType = Integer.valueOf(this.dinID.substring(0, 1)).intValue();
        String typeString = bundle.getString("accessory_s_type");
        if (dType == 5) {
            this.accessoryType = 0;
            typeString = Translator.translate("Smoke Sensor");
        } else if (dType == 6) {
            this.accessoryType = 0;
            typeString = Translator.translate("Gas Sensor");
        } else if (dType == 7) {
            this.accessoryType = 1;
            typeString = Translator.translate("Wireless Keypad");
        } else if (dType == 8) {
            this.accessoryType = 0;
            typeString = Translator.translate("Panic Button");
        } else if (dType == 9) {
            // dType 9 also maps to type 0 but keeps the label passed in accessory_s_type.
            this.accessoryType = 0;
        } else
            this.accessoryType = dType;
        this.accessoryIndex = bundle.getInt("index");
        // accessoryType must be a valid ordinal here, or the array lookup throws.
        this.accessory = Constants.AccessoryType.values()[this.accessoryType];
        this.newAccessory = bundle.getBoolean("new_accessory");
        this.accessoryOn = bundle.getBoolean("accessory_on");
        // Each optional extra is read in its own try, so a failure in one leaves the others
        // unaffected.
        try {
            ipc_key = bundle.getString("accessory_key");
        } catch (Exception e) {

        }
        try {
            id_8 = bundle.getString("accessory_id_8");
        } catch (Exception e) {

        }
        try {
            // The wifi flag may arrive as a Double or a Boolean, and its runtime class picks the
            // parse. A Double 1.0 formats as "1" and gives true; 0.0 gives false. Any other type
            // leaves ipc_wifi unchanged. A missing extra makes getClass throw, which is swallowed.
            String ipcWifi = bundle.get("accessory_wifi").getClass().toString();
            switch (ipcWifi) {
                case "class java.lang.Double":
                    DecimalFormat format = new DecimalFormat("0");
                    int wifi = Integer.parseInt(format.format(bundle.get("accessory_wifi")));
                    if (wifi == 1)
                        ipc_wifi = true;
                    else
                        ipc_wifi = false;
                    break;
                case "class java.lang.Boolean":
                    ipc_wifi = bundle.getBoolean("accessory_wifi");
                    break;
            }
        } catch (Exception e) {

        }
        try {
            ipc_supplier = bundle.getString("accessory_ipc_supplier");
        } catch (Exception e) {

        }
        try {
            // Pattern "0" formats the number with no decimals, so 1.0 becomes "1" and then 1. A
            // missing extra makes format throw, and the catch supplies the default.
            DecimalFormat format = new DecimalFormat("0");
            ipc_move = Integer.parseInt(format.format(bundle.get("accessory_ipc_move")));

        } catch (Exception e) {
            ipc_move = 1;
        }
        try {
            DecimalFormat format = new DecimalFormat("0");
            ipc_monitor = Integer.parseInt(format.format(bundle.get("accessory_ipc_monitor")));
        } catch (Exception e) {
            ipc_monitor = 1;
        }
        try {
            DecimalFormat format = new DecimalFormat("0");
            ipc_talk = Integer.parseInt(format.format(bundle.get("accessory_ipc_talk")));
        } catch (Exception e) {
            ipc_talk = 1;
        }
        try {
            DecimalFormat format = new DecimalFormat("0");
            ipc_wave = Integer.parseInt(format.format(bundle.get("accessory_ipc_wave")));
        } catch (Exception e) {
            ipc_wave = 0;
        }

        // Built once per instance and only for cameras. Position 0 is "Empty" paired with an empty
        // ID, then comes one entry per cached security accessory, so both lists keep the same
        // indexes.
        if (this.securityList == null && this.accessory == Constants.AccessoryType.CAMERA) {
            this.securityList = Lists.newArrayList();
            this.securityList.add(Translator.translate("Empty"));
            this.securityIDList = Lists.newArrayList();
            this.securityIDList.add("");
            Map<String, Object> deviceMap = DeviceUtils.getCurrentDeviceMap(new DataCache(this));
            ArrayList<Map<String, Object>> deviceAccessoryArray = (ArrayList<Map<String, Object>>)deviceMap.get("security_accessory");
            if (deviceAccessoryArray != null && deviceAccessoryArray.size() > 0) {
                for (int i = 0, len = deviceAccessoryArray.size(); i < len; i++) {
                    Map<String, Object> accessory = deviceAccessoryArray.get(i);
                    this.securityList.add((String)accessory.get("accessory_name"));
                    this.securityIDList.add((String)accessory.get("accessory_din_id"));
                }
            }
        }

        if (datas == null) {
            //區別模式
            // 0 == 延時      index   1 == 提醒
            datas = Lists.newArrayList();
            // This one separator map is added after every row; the same instance is reused each
            // time.
            HashMap<String, Object> dataMap = Maps.newHashMap();
            dataMap.put("view", R.layout.under_line);

            HashMap<String, Object> textViewData = Maps.newHashMap();
            textViewData.put("view", R.layout.textview2_cell);

            Boolean isNeW = bundle.getBoolean("new_accessory");

            // New accessories get an adding prompt with the type label. Existing ones show their
            // ID, and security accessories also show the label.
            if(isNeW){
                //新防区
                textViewData.put("text1", Translator.translate("You are adding") + " " + typeString);
                textViewData.put("text2", Translator.translate("Check and name it for daily use"));
            }else{
                textViewData.put("text1", Translator.translate("Modify Settings"));
                if(this.accessory == Constants.AccessoryType.SECURITY){
                    textViewData.put("text2", typeString + ", ID:" + this.id);
                }else{
                    textViewData.put("text2", "ID:" + this.id);
                }

            }
            datas.add(textViewData);
            datas.add(dataMap);

            // The name_cell flag lets getView find the EditText that onNextPageEvent and
            // setFollowRule read the name from.
            HashMap<String, Object> edittextData = Maps.newHashMap();
            String accessoryName = bundle.getString("accessory_name");
            if (accessoryName != null)
                edittextData.put("text", accessoryName);
            edittextData.put("hint", Translator.translate("Name Your Accessory"));
            edittextData.put("view", R.layout.edittext_cell);
            edittextData.put("name_cell", true);
            datas.add(edittextData);
            datas.add(dataMap);     //下划线

            switch (this.accessory) {
                case CAMERA:
                    //设备编码为4位时不显示关联设置
                    if (DensityUtil.getDevicePwd(this).length() != 4) {
                        if (this.newAccessory)
                            this.linkIndex = 0;
                        else {
                            // For an edit, the saved link ID is looked up in securityIDList.
                            // indexOf gives -1 for a null or unknown ID.
                            String linkId = bundle.getString("accessory_link_din_id");
                            this.linkIndex = Math.max(0, securityIDList.indexOf(linkId)); // not in the list: "Empty"
                        }
                        HashMap<String, Object> accessoryData = Maps.newHashMap();
                        accessoryData.put("text", this.linkText + this.securityList.get(this.linkIndex));
                        accessoryData.put("view", R.layout.arrow_cell);
                        accessoryData.put("action", "setLinkTo");

                        datas.add(accessoryData);
                        datas.add(dataMap);

                        // The Sonic Wave row is added only when the camera reports wave support as
                        // 1.
                        if (ipc_wave == 1) {
                            HashMap<String, Object> sonicWaveData = Maps.newHashMap();
                            sonicWaveData.put("text", Translator.translate("Sonic Wave"));
                            sonicWaveData.put("view", R.layout.arrow_cell);
                            sonicWaveData.put("action", "playSonicWave");

                            datas.add(sonicWaveData);
                            datas.add(dataMap);

                        }
                    }
                    break;
                case SIREN:
                    HashMap<String, Object> sirenData = Maps.newHashMap();
                    sirenData.put("text", Translator.translate("Siren Setting"));
                    sirenData.put("view", R.layout.arrow_cell);
                    sirenData.put("action", "setSiren");
                    // The siren settings row is offered only for an accessory that already exists.
                    if (!isNeW) {
                        datas.add(sirenData);

                        datas.add(dataMap);
                    }

                    break;
                case SWITCH:
                    // Follow rules can be set only on a switch that already exists.
                    if (!isNeW) {
                        HashMap<String, Object> switchData = Maps.newHashMap();
                        switchData.put("text", Translator.translate("Set Follow Rule"));
                        switchData.put("view", R.layout.arrow_cell);
                        switchData.put("action", "setFollowRule");
                        datas.add(switchData);
                        datas.add(dataMap);
                    }
                    break;
                case SECURITY:
                    HashMap<String, Object> securityData = Maps.newHashMap();
                    // Characters 1 to 2 of the din ID are compared against six listed codes. For
                    // those codes a new accessory starts in mode 2 (modes[2], "24 Hours"), and the
                    // mode, Remind and Delay rows are left out, so these settings can't be changed
                    // on this screen.
                    String oddEven = dinID.substring(1, 3);

                    if (newAccessory) {
                        this.delay = false;
                        if (oddEven.equals("0A") || oddEven.equals("05") || oddEven.equals("07") || oddEven.equals("0E") || oddEven.equals("30") || oddEven.equals("31")) {
                            //特殊的防区
                            this.modeIndex = 2;
                        } else {
                            this.modeIndex = 1;
                        }
                    } else {
                        // Stored as a string. It must parse and lie within 0 to 4 to index modes.
                        this.modeIndex = Integer.parseInt(bundle.getString("accessory_mode_index"));
                        // Without the extra, delay stays at its prior value, which is false for a
                        // fresh instance.
                        if (bundle.containsKey("accessory_delay"))
                            this.delay = bundle.getBoolean("accessory_delay");
                    }
                    securityData.put("text", this.modeText + this.modes[this.modeIndex]);
                    securityData.put("view", R.layout.arrow_cell);
                    securityData.put("action", "setTriggerMode");

                    HashMap<String, Object> remindData = Maps.newHashMap();
                    remindData.put("text", Translator.translate("Remind"));
                    remindData.put("view", R.layout.switch_cell);
                    this.remind = accessoryOn;
                    // The index value tells switchOnClick which field this row drives.
                    remindData.put("index", 1);
                    remindData.put("switch_on", this.remind);

                    HashMap<String, Object> delayData = Maps.newHashMap();
                    delayData.put("text", Translator.translate("Delay"));
                    delayData.put("index", 0);
                    delayData.put("view", R.layout.switch_cell);
                    delayData.put("switch_on", this.delay);

                    if (oddEven.equals("0A") || oddEven.equals("05") || oddEven.equals("07") || oddEven.equals("0E") || oddEven.equals("30") || oddEven.equals("31")) {
                        //特殊的防区
                        //不添加
                    }else{
                        datas.add(securityData);

                        datas.add(dataMap);

                        datas.add(remindData);

                        datas.add(dataMap);

                        datas.add(delayData);

                        datas.add(dataMap);
                    }

                    break;
                case REMOTE:
                    break;
            }
        }
        // Relayout runs on every call, including when the rows already existed.
        resetListViewLayout();
    }

    /**
     * Builds the rows for a JSON-described HD camera: a header, the name field and, for an
     * existing camera whose JSON flag "ap" is true, an AP settings row. If the JSON doesn't parse,
     * obj stays null and id keeps its previous value. Unlike resetData, relayout happens only when
     * the rows were just built.
     */
    private void NewQRPlugin(Bundle bundle) {
        newAccessory = bundle.getBoolean("new_accessory");
        accessoryIndex = bundle.getInt("index");
        JSONObject obj = null;
        try {
            obj = new JSONObject(hdData);
            id = obj.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (datas == null) {
            datas = Lists.newArrayList();
            HashMap<String, Object> dataMap = Maps.newHashMap();
            dataMap.put("view", R.layout.under_line);

            HashMap<String, Object> textViewData = Maps.newHashMap();
            textViewData.put("view", R.layout.textview2_cell);

            Boolean isNeW = bundle.getBoolean("new_accessory");
            if (isNeW) {
                //新防区
                textViewData.put("text1", Translator.translate("You are adding") + " " + Translator.translate(getResources().getString(R.string.title_activity_xiaohei)));
                textViewData.put("text2", Translator.translate("Check and name it for daily use"));
            } else {
                textViewData.put("text1", Translator.translate("Modify Settings"));
                textViewData.put("text2", "ID:" + this.id);
            }
            datas.add(textViewData);
            datas.add(dataMap);

            HashMap<String, Object> edittextData = Maps.newHashMap();
            String accessoryName = bundle.getString("accessory_name");
            if (accessoryName != null)
                edittextData.put("text", accessoryName);
            edittextData.put("hint", Translator.translate("Name Your Accessory"));
            edittextData.put("view", R.layout.edittext_cell);
            edittextData.put("name_cell", true);
            datas.add(edittextData);
            datas.add(dataMap);     //下划线

            if (JsonUtils.getJsonBoolean(obj, "ap")) {
                if (!newAccessory)
                {
                    HashMap<String, Object> apSetting = Maps.newHashMap();
                    apSetting.put("text", Translator.translate(getResources().getString(R.string.xiaohei_ap)));
                    apSetting.put("view", R.layout.arrow_cell);
                    apSetting.put("action", "goApSetting");
                    datas.add(apSetting);
                    datas.add(dataMap);

                }
            }
            resetListViewLayout();
        }
    }

    /**
     * Binds one row and records two views the handlers depend on. textView is the cell text of the
     * latest bound action row, which setTriggerMode and setLinkTo overwrite. nameTextView is the
     * name EditText.
     */
    @Override
    public View getView(int position) {
        View view = super.getView(position);
        Map<String, Object> element = (Map<String, Object>)getItem(position);

        String actionName = (String)element.get("action");
        // Skipping playSonicWave keeps textView pointing at the "Link to" row, which is bound just
        // before the Sonic Wave row.
        if (actionName != null && !"playSonicWave".equals(actionName))
            textView = (TextView)view.findViewById(R.id.cellText);

        if (element.get("name_cell") != null) {
            nameTextView = (EditText)view.findViewById(R.id.cellEditText);
            // Moves the cursor to the end so the user can append to a prefilled name.
            switchname= nameTextView.getText().toString();
            if (switchname != null && switchname.length() > 0)
                nameTextView.setSelection(switchname.length());
        }
        // Only two-line header cells have cellText1 and cellText2. For other cells findViewById
        // returns null and nothing is set.
        try {
            TextView sText = (TextView)view.findViewById(R.id.cellText1);
            if (sText != null) {
                String string = (String)element.get("text1");
                if (string != null)
                    sText.setText(string);
            }
            sText = (TextView)view.findViewById(R.id.cellText2);
            if (sText != null) {
                String string = (String)element.get("text2");
                if (string != null)
                    sText.setText(string);
            }
        } catch (Exception ignored) {

        }
        return view;
    }

    /**
     * Saves the accessory. An empty name does nothing, and a name over 33 characters shows a
     * notice and stops. After that, JSON cameras go to modifyNewQRPlugin. Cameras of a device with
     * a 4-digit code are saved only to the cache. Every other case asks before sending a command.
     */
    @Override
    public void onNextPageEvent() {
        String name = nameTextView.getText().toString();
        if (name.length() < 1)
            return;

        if (name.length() > 33) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Translator.translate("Up to 33 characters"));
            builder.setPositiveButton(Translator.translate("OK"), null);

            TextView messageText = (TextView)builder.show().findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            return;
        }

        if (!com.google.common.base.Strings.isNullOrEmpty(hdData)) {
            modifyNewQRPlugin();
            return;
        }


        // Matches the check in resetData that hides the link rows. For these cameras linkIndex is
        // still 0 here, so the empty ID of "Empty" is stored as the link.
        String password = DensityUtil.getDevicePwd(this);
        //设备编码为4位的摄像头只保存本地数据，不发送命令
        if (password.length() == 4 && accessory.equals(Constants.AccessoryType.CAMERA)) {
            Map<String,Object> addMap = Maps.newHashMap();
            addMap.put("accessory_id", this.id);
            addMap.put("accessory_name", name);
            addMap.put("accessory_din_id", this.dinID);
            addMap.put("accessory_link_din_id", this.securityIDList.get(this.linkIndex));
            addMap.put("accessory_key", ipc_key);
            addMap.put("accessory_wifi", ipc_wifi);
            addMap.put("accessory_id_8",id_8);
            addMap.put("accessory_ipc_supplier", ipc_supplier);
            // A newly saved camera gets "Never" as its last open time and an empty snapshot.
            addMap.put("accessory_ipc_last_open", "Never");
            addMap.put("accessory_ipc_snapshot", "");
            addMap.put("accessory_ipc_move",ipc_move);
            addMap.put("accessory_ipc_monitor",ipc_monitor);
            addMap.put("accessory_ipc_talk",ipc_talk);

            DataCache cache = new DataCache(this);
            Map<String, Object> deviceMap = DeviceUtils.getCurrentDeviceMap(cache);
            ArrayList<Map<String, Object>> accessorys = (ArrayList<Map<String, Object>>)deviceMap.get("camera_accessory");
            if (accessorys == null)
                accessorys = Lists.newArrayList();
            // New accessories go to the top of the list. Edits replace the whole map at
            // accessoryIndex, so keys not set here, such as the wave flag, are not kept.
            if (newAccessory)
                accessorys.add(0, addMap);
            else
                accessorys.set(accessoryIndex, addMap);
            deviceMap.put("camera_accessory", accessorys);
            DeviceUtils.saveDevice(cache, deviceMap);

            // Both refresh events are posted only after the cache is saved, and then the screen
            // closes.
            EventBus.getDefault().post(new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null));
            EventBus.getDefault().post(new Event("EVENT_REFRESH_ACCESSORY_LIST", null));
            popViewController(true);

            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setNegativeButton(Translator.translate("No"), null);
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String linkDinID;
                String cmd = null;
                final String dataName;
                String dataString = null;
                // The command carries characters 1 to 10 of the din ID, leaving out the leading
                // type digit, so dinID needs at least 11 characters.
                String din = dinID.substring(1, 11);

                // cmdMap is what gets cached: inserted whole for a new accessory, or merged over
                // the existing entry for an edit.
                Map<String,Object> cmdMap = Maps.newHashMap();
                cmdMap.put("accessory_id", id);
                cmdMap.put("accessory_name", name);
                cmdMap.put("accessory_din_id", dinID);

                switch (accessory) {
                    case SWITCH:
                        dataName = "switch_accessory";
                        // Switches send empty remind and mode fields: "AINFO=1,<type>,<din>,,,".
                        cmd = "AINFO=1," + String.valueOf(accessoryType) + "," + din + ",,,";

                        cmdMap.put("accessory_on", accessoryOn);

                        // New switches start with all three follow rules set to "0". Edits copy
                        // the rules from the cached entry whose din ID matches, and leave them out
                        // of cmdMap if none matches.
                        if (newAccessory){
                            cmdMap.put("switch_follow_arm", "0");
                            cmdMap.put("switch_follow_disarm", "0");
                            cmdMap.put("switch_follow_alarm","0");
                        }else{
                            // 從本地數據中找到對應的 switch_follow_arm ... 等三個，然後放入map
                            Map<String, Object> deviceMap = DeviceUtils.getCurrentDeviceMap(new DataCache(EditAccessoryActivity.this));
                            ArrayList<Map<String, Object>> switchDatas = (ArrayList<Map<String, Object>>)deviceMap.get("switch_accessory");
                            if(switchDatas.size() > 0){
                                for (int j = 0; j < switchDatas.size(); j++) {
                                    Map<String, Object> mData = switchDatas.get(j);
                                    Object dinid = mData.get("accessory_din_id");
                                    if(dinID.equals(dinid)){
                                        //找到對應的值
                                        String switch_follow_arm = (String) mData.get("switch_follow_arm");
                                        String switch_follow_disarm = (String) mData.get("switch_follow_disarm");
                                        String switch_follow_alarm = (String) mData.get("switch_follow_alarm");
                                        cmdMap.put("switch_follow_arm", switch_follow_arm);
                                        cmdMap.put("switch_follow_disarm", switch_follow_disarm);
                                        cmdMap.put("switch_follow_alarm",switch_follow_alarm);
                                    }
                                }
                            }
                        }
                        break;
                    case SECURITY:
                        dataName = "security_accessory";
                        // For example, accessoryType 0 with remind on and modeIndex 3 gives
                        // "AINFO=1,0,<din>,1,3,". The delay suffix is added when sending.
                        cmd = "AINFO=1," + String.valueOf(accessoryType) + "," + din + ","
                                + (remind ? 1 : 0) + "," + modeIndex + ",";

                        cmdMap.put("accessory_mode_index", String.valueOf(modeIndex));
                        cmdMap.put("accessory_remind", remind);
                        cmdMap.put("accessory_delay", delay);
                        break;
                    case CAMERA:
                        dataName = "camera_accessory";
                        String linkName = securityIDList.get(linkIndex);
                        // The "Empty" entry yields an empty link field, giving
                        // "AINFO=1,<type>,<din>,,,". Any other linked ID is cut to characters 1 to
                        // 10, like din, and placed before the final comma.
                        linkDinID = linkName.equals("") ? "" : linkName.substring(1,11);
                        cmd = "AINFO=1," + String.valueOf(accessoryType) + "," + din + ",," + linkDinID + ",";

                        cmdMap.put("accessory_link_din_id", linkName);

                        cmdMap.put("accessory_key", ipc_key);
                        cmdMap.put("accessory_wifi", ipc_wifi);
                        cmdMap.put("accessory_id_8",id_8);
                        cmdMap.put("accessory_ipc_supplier", ipc_supplier);
                        cmdMap.put("accessory_ipc_last_open", "Never");
                        cmdMap.put("accessory_ipc_snapshot", "");
                        cmdMap.put("accessory_ipc_move",ipc_move);
                        cmdMap.put("accessory_ipc_monitor",ipc_monitor);
                        cmdMap.put("accessory_ipc_talk",ipc_talk);
                        cmdMap.put("accessory_ipc_wave",ipc_wave);


                        break;
                    case REMOTE:
                        dataName = "remote_accessory";
                        cmd = "AINFO=1," + String.valueOf(accessoryType) + "," + din + ",,,";
                        break;
                    case SIREN:
                        dataName = "siren_accessory";
                        cmd = "AINFO=1," + String.valueOf(accessoryType) + "," + din + ",,,";
                        break;
                    // Other types build no command, so pressing Yes then changes nothing.
                    default:
                        dataName = null;
                        break;
                }
                Log.i("123","cmd = " + cmd);
                if (cmd != null) {
                    if (newAccessory)
                        dataString = Translator.translate("CMD New Accessory");
                    else
                        dataString = Translator.translate("CMD Modify Accessory");

                    // Only security commands get a suffix: "." when Delay is on, "," when it is
                    // off. Every other type uses an empty suffix.
                    String lastCMD = "";
                    if(accessory== Constants.AccessoryType.SECURITY){
                        if(delay){
                            //延时
                            lastCMD = ".";
                        }else{
                            //非延时
                            lastCMD = ",";
                        }
                    }

                    // The cache below is written right after this call, in the same click handler.
                    new CommandSender().setContext(EditAccessoryActivity.this).setCommand(cmd).setName(name).setTitle(dataString).setCancelable(false).setSuffix(lastCMD).send();

                    DataCache cache = new DataCache(EditAccessoryActivity.this);
                    Map<String, Object> deviceMap = DeviceUtils.getCurrentDeviceMap(cache);
                    ArrayList<Map<String, Object>> accessorys = (ArrayList<Map<String, Object>>)deviceMap.get(dataName);
                    if (accessorys == null)
                        accessorys = Lists.newArrayList();
                    // Merging instead of replacing keeps keys that cmdMap lacks on an edit, such
                    // as the switch follow rules when no cached match was found.
                    if (newAccessory)
                        accessorys.add(0, cmdMap);
                    else {

                        //合并到已有的数据
                        Map<String, Object> targetHashMap = accessorys.get(accessoryIndex);
                        Set<Map.Entry<String, Object>> entrysCmd = cmdMap.entrySet();
                        for (Map.Entry<String, Object> entry : entrysCmd) {
                            targetHashMap.put(entry.getKey(), entry.getValue());
                        }
                        accessorys.set(accessoryIndex, targetHashMap);


                    }
                    deviceMap.put(dataName, accessorys);
                    DeviceUtils.saveDevice(cache, deviceMap);

                    EventBus.getDefault().post(new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null));
                    EventBus.getDefault().post(new Event("EVENT_REFRESH_ACCESSORY_LIST", null));
                    popViewController(true);
                }
            }
        });

        // The dialog has to be shown first so its message view exists to be centered.
        TextView messageText = (TextView)builder.show().findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Saves a JSON camera only to the cache, under hd_camera_accessory, and sends no command. The
     * JSON is stored after passing through Crypto.encrypt with the app's local camera key. New
     * cameras go first in the list; edits replace the entry at accessoryIndex. It then posts the
     * same refresh events and closes, like the other save paths.
     */
    private void modifyNewQRPlugin() {
        Map<String,Object> addMap = Maps.newHashMap();
        addMap.put("accessory_id", id);

        String name = nameTextView.getText().toString();
        addMap.put("accessory_name",name );
        addMap.put("hd_camera_accessory", Crypto.encrypt(hdData, config.AppConstants.localCameraKey));
        addMap.put("accessory_ipc_last_open", "Never");
        addMap.put("accessory_ipc_snapshot", "");


        DataCache cache = new DataCache(this);
        Map<String, Object> deviceMap = DeviceUtils.getCurrentDeviceMap(cache);
        ArrayList<Map<String, Object>> accessorys = (ArrayList<Map<String, Object>>) deviceMap.get("hd_camera_accessory");
        if (accessorys == null)
            accessorys = Lists.newArrayList();
        if (newAccessory)
            accessorys.add(0, addMap);
        else
            accessorys.set(accessoryIndex, addMap);

        deviceMap.put("hd_camera_accessory", accessorys);
        DeviceUtils.saveDevice(cache, deviceMap);

        EventBus.getDefault().post(new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null));
        EventBus.getDefault().post(new Event("EVENT_REFRESH_ACCESSORY_LIST", null));
        popViewController(true);
    }

    /**
     * Called when the switch row at list position i is toggled. The row's index value picks the
     * field, and rows without one (-1) change nothing. The new values take effect only when
     * onNextPageEvent saves.
     */
    @Override
    public void switchOnClick(View view, int i) {
        ToggleButton toggleButton = (ToggleButton)view;
        Map<String, Object> data = datas.get(i);
        int index;
        if (data.containsKey("index"))
            index = (Integer)data.get("index");
        else
            index = -1;

        if (index == 0) {
            this.delay = toggleButton.isChecked();
        } else if (index == 1) {
            this.remind = toggleButton.isChecked();
        }
    }

    /**
     * Lets the user pick a trigger mode, with the current one preselected. A pick updates
     * modeIndex and the row text through textView; Cancel changes nothing. Nothing is sent until
     * onNextPageEvent.
     */
    public void setTriggerMode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Translator.translate("Trigger Mode"));
        builder.setSingleChoiceItems(modes, modeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                modeIndex = i;
                textView.setText(modeText + modes[modeIndex]);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), null);
        builder.show();
    }

    /**
     * Lets the user pick the security accessory to link, with the current one preselected. The
     * chosen position becomes linkIndex, which onNextPageEvent resolves through securityIDList.
     */
    public void setLinkTo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Translator.translate("Accessory Security"));

        builder.setSingleChoiceItems(securityList.toArray(new CharSequence[securityList.size()]), linkIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                linkIndex = i;
                textView.setText(linkText + securityList.get(linkIndex));
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), null);
        builder.show();
    }

    /**
     * Opens siren settings for this accessory's list index and closes this screen without going
     * through onNextPageEvent, so a name typed here is not saved by this screen.
     */
    public void setSiren() {
        Bundle bundle = new Bundle();
        bundle.putInt("index", accessoryIndex);
        pushViewController(SirenModeSettingActivity.class, bundle, true);
        finish();
    }
    //开关联动
    public void followingMode() {
        Log.i("123","followingMode");
        // Forwards the launch extras, with the din ID added, to SwitchAlarmActivity.
        Bundle bundle = getIntent().getExtras();
        bundle.putString("accessory_din_id", dinID);
        pushViewController( SwitchAlarmActivity.class,bundle, true);
    }
    //开关联动 布防撤防跟随
    public void switcharmMode() {

        Log.i("123","switcharmMode");
        // Forwards the launch extras, with the din ID added, to SwitchARMActivity.
        Bundle bundle = getIntent().getExtras();
        bundle.putString("accessory_din_id", dinID);
        pushViewController(SwitchARMActivity.class,bundle, true);
    }
    //开关联动
    public void setFollowRule() {

        // Offers four rule kinds. The chosen position 0 to 3 opens the matching screen, passing
        // the din ID and the name currently typed, which may differ from the saved name.
        String[] strs = {Translator.translate("Security Event") ,Translator.translate("Accessory"),Translator.translate("Timer"),Translator.translate("Temperature") };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(strs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Bundle bundle = new Bundle();
                bundle.putString("accessory_din_id", dinID);
                bundle.putString("accessory_name", nameTextView.getText().toString());
                switch (i){
                    case 0:{
                        // securitEvent
                        switch_securityEvent(bundle);
                        break;
                    }
                    case 1:{
                        // accessory
                        switch_accessory(bundle);
                        break;
                    }
                    case 2:{
                        // Timer
                        switch_Timer(bundle);
                        break;
                    }
                    case 3:{
                        // Temperature
                        switch_Temperature(bundle);

                        break;
                    }
                    default:
                        break;
                }

            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), null);
        AlertDialog dialog = builder.show();
        // The Cancel button exists only after show(), so its text size is set to 22 dip
        // afterwards.
        Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    }
    /**
     * Each of the four helpers below pushes one follow-rule screen with the bundle built in
     * setFollowRule.
     */
    public void switch_securityEvent(Bundle bundle) {
        pushViewController(SwitchSecurityEvent.class, bundle, true);
    }
    public void switch_accessory(Bundle bundle) {
        pushViewController(SwitchAccessory.class, bundle, true);
    }
    public void switch_Timer(Bundle bundle) {
        pushViewController(SwitchTimer.class, bundle, true);
    }
    public void switch_Temperature(Bundle bundle) {
        pushViewController(SwitchTemperature.class, bundle, true);
    }

    /**
     * Pushes the Sonic Wave screen with no extras.
     */
    public void playSonicWave() {
        pushViewController(IPCSonicWave.class,null,true);

    }

    /**
     * Passes the JSON string from the extras on to the AP screen unchanged, not the encrypted form
     * stored in the cache.
     */
    public void goApSetting() {
        Bundle bundle = new Bundle();
        bundle.putString("hd_camera_accessory", hdData);
        pushViewController(IPCApActivity.class, bundle, true);
    }
}
