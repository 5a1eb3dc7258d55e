/*
 * Shows and saves how one switch accessory follows a security accessory: which accessory it
 * follows, how it reacts to that accessory's trigger, and after what delay. The first resetData
 * loads the switch's stored map and the device's security accessory list from the cache. Every
 * resetData then rebuilds the list rows from fields that clicks change. Row taps reach public
 * handlers by reflection, and each choice posts a handler message that calls resetData again to
 * redraw. Saving builds one command string from the current fields, sends it, writes the same
 * values back into the cached device map and closes the page.
 */
package dradazo.itaffy.me.dradazo.gui.accessory.setting;

import dradazo.itaffy.me.dradazo.gui.accessory.ListAccessoryActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class SwitchAccessory extends ListAccessoryActivity {

    private String dinID = "";
    private String name = "";
    /**
     * The cached map of this switch, found by din id in resetData; setDBAccessory writes into it
     * and onNextPageEvent stores it back at dbAccessoryIndex.
     */
    Map<String, Object> dbAccessory;
    private int dbAccessoryIndex = 0;

    /**
     * True until the first resetData has loaded from the cache; later calls rebuild rows from
     * fields alone, so choices made on the page are not overwritten by stored values.
     */
    private boolean isInit = true;
    /**
     * Set on each rebuild from the followed accessory's type; decides whether saving reads
     * triggers[1] and triggers[2] or triggers[0].
     */
    private boolean isDoor = false;

    /**
     * Index 0 is the Empty choice and the rest follow the security_accessory order, kept aligned
     * with accessoryDinIDs so one accessoryIndex picks both.
     */
    private ArrayList<String> accessoryNames = new ArrayList<>();//辅助联动设备名字List
    private ArrayList<String> accessoryDinIDs = new ArrayList<>();//辅助联动设备dinID List
    private int accessoryIndex = 0;//辅助联动设备集合序号

    private String[] timeNames = {Translator.translate("Seconds"), Translator.translate("Minutes"), Translator.translate("Hours")};
    /**
     * Parallel to timeKeys with 45 labels (12 in seconds, 15 in minutes, 18 in hours), so
     * timeIndex picks label and key at the same position, e.g. index 12 gives 1 minute and key 0C.
     */
    private String[] accessoryTimes = {//联动时间字符串
            "0 "+timeNames[0], "5 "+timeNames[0], "10 "+timeNames[0], "15 "+timeNames[0], "20 "+timeNames[0],
            "25 "+timeNames[0], "30 "+timeNames[0], "35 "+timeNames[0], "40 "+timeNames[0], "45 "+timeNames[0],
            "50 "+timeNames[0], "55 "+timeNames[0],
            "1 "+timeNames[1], "2 "+timeNames[1], "3 "+timeNames[1], "4 "+timeNames[1], "5 "+timeNames[1],
            "10 "+timeNames[1], "15 "+timeNames[1], "20 "+timeNames[1], "25 "+timeNames[1], "30 "+timeNames[1],
            "35 "+timeNames[1], "40 "+timeNames[1], "45 "+timeNames[1], "50 "+timeNames[1], "55 "+timeNames[1],
            "1 "+timeNames[2], "1.5 "+timeNames[2], "2 "+timeNames[2], "2.5 "+timeNames[2],
            "3 "+timeNames[2], "3.5 "+timeNames[2], "4 "+timeNames[2], "4.5 "+timeNames[2], "5 "+timeNames[2],
            "5.5 "+timeNames[2], "6 "+timeNames[2], "6.5 "+timeNames[2], "7 "+timeNames[2],"8 "+timeNames[2],"9 "+timeNames[2],"10 "+timeNames[2],"11 "+timeNames[2],"12 "+timeNames[2]
    };
    /**
     * Two-digit hex keys from 00 to 2C, appended after the trigger digits in the saved command and
     * stored as switch_follow_trigger_time.
     */
    private String[] timeKeys = {//联动时间对应Key集合
            "00","01","02","03","04","05","06","07","08","09","0A","0B",
            "0C","0D","0E","0F","10","11","12","13","14","15","16","17",
            "18","19","1A","1B","1C","1D","1E","1F","20","21","22","23",
            "24","25","26","27","28","29","2A","2B","2C"
    };
    private int timeIndex = 0;//联动时间集合序号

    /**
     * Door-type accessories use slots 1 and 2, all others slot 0; the row's index key selects the
     * slot in getView and the click handlers.
     */
    private int[] triggers = {0, 0, 0};//联动状态集合：0无、1开、2关；0:(trigger)、1:(triggerOn)、2:(triggerOff)；

    /*********************************************************************** 生命&系统 *****************************************************************************/

    @Override
    public void resetData() {
        super.resetData();
        // One-time setup of the bottom buttons and of the stored values from the intent extras and
        // the cached device map.
        if(isInit) {
            dbf.singleBut.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.but_nav_singlemode_nor), null, null, null);
            dbf.singleBut.setText(Translator.translate("Follow Accessory"));
            dbf.nextBut.setCompoundDrawables(null, null, null, null);
            dbf.nextBut.setText(Translator.translate("Save"));
            Bundle bundle = getIntent().getExtras();
            this.dinID = bundle.getString("accessory_din_id");
            this.name = bundle.getString("accessory_name");
            Map<String, Object> dbDeviceMap = DeviceUtils.getCurrentDeviceMap(new DataCache(this));
            ArrayList<Map<String, Object>> dbSwitchAccArray = (ArrayList<Map<String, Object>>) dbDeviceMap.get("switch_accessory");
            // There is no break, so if several entries share the din id the last one wins;
            // dbAccessoryIndex records its slot so saving can replace it.
            for(int i = 0; i < dbSwitchAccArray.size(); i++){
                if(dinID.equals(dbSwitchAccArray.get(i).get("accessory_din_id")))
                {
                    this.dbAccessory = (dbSwitchAccArray.get(i));
                    dbAccessoryIndex = i;
                }
            }
            // Stored numbers are read as doubles and narrowed to the 0/1/2 states; a missing key
            // gives 0, no trigger.
            triggers[0]  = (int)DensityUtil.getDouble(this.dbAccessory, "switch_follow_accessory_trigger", 0);
            triggers[1]  = (int)DensityUtil.getDouble(this.dbAccessory, "switch_follow_accessory_trigger_on", 0);
            triggers[2]  = (int)DensityUtil.getDouble(this.dbAccessory, "switch_follow_accessory_trigger_off", 0);

            // The Empty entry with an empty din id sits at index 0, so an unset or unknown follow
            // id maps there.
            this.accessoryNames.add(Translator.translate("Empty"));
            this.accessoryDinIDs.add("");
            if(dbDeviceMap.containsKey("security_accessory")) {
                ArrayList<Map<String, Object>> security_accessory_list = (ArrayList<Map<String, Object>>) dbDeviceMap.get("security_accessory");
                if (security_accessory_list.size() > 0) {
                    for (int i = 0; i < security_accessory_list.size(); i++) {
                        Map<String, Object> sa = security_accessory_list.get(i);
                        accessoryNames.add(((String) sa.get("accessory_name")));
                        accessoryDinIDs.add(((String) sa.get("accessory_din_id")));
                    }
                }
            }

            String securityAccDinID     = DensityUtil.getString(this.dbAccessory, "switch_follow_accessory_id", "");
            // An empty stored id matches index 0; an id that is not in the list gives -1 and is
            // reset to 0, i.e. Empty.
            accessoryIndex = accessoryDinIDs.indexOf(securityAccDinID);
            if(accessoryIndex < 0 || accessoryIndex > accessoryDinIDs.size() - 1){accessoryIndex = 0;}

            String followTriggerTime    = DensityUtil.getString(this.dbAccessory, "switch_follow_trigger_time", "00");
            // An unknown key falls back to index 0, the 00 entry.
            timeIndex = DensityUtil.indexOf(timeKeys, followTriggerTime);
            if(timeIndex < 0 || timeIndex > timeKeys.length - 1){timeIndex = 0;}

            isInit = false;
        }

        // Row templates; data_3_1 and data_3_2 hold only a layout, so the same map is added
        // several times as a divider.
        Map<String, Object> data_3_1 = Maps.newHashMap();
        data_3_1.put("view", R.layout.under_line);
        Map<String, Object> data_3_2 = Maps.newHashMap();
        data_3_2.put("view", R.layout.left_margin_under_line);
        Map<String, Object> data_3_3 = Maps.newHashMap();
        data_3_3.put("view", R.layout.textview_cell);
        datas.add(data_3_3);
        datas.add(data_3_1);
        Map<String, Object> data_3_4 = Maps.newHashMap();
        data_3_4.put("text", accessoryNames.get(accessoryIndex));
        data_3_4.put("view", R.layout.arrow_cell);
        data_3_4.put("action_name", "accessoryAction");
        datas.add(data_3_4);

        String accessoryDid = accessoryDinIDs.get(accessoryIndex);
        // Extra rows appear only when a real accessory is chosen; with Empty (empty din id) only
        // the picker row is shown.
        if(!accessoryDinIDs.get(0).equals(accessoryDid)){

            datas.add(data_3_2);
            // Characters 1 and 2 of the din id give the type; for 0B and 06 two rows bound to
            // triggers[1] and triggers[2] are shown, otherwise one row bound to triggers[0].
            String sensorType = accessoryDid.substring(1, 3);
            if("0B".equals(sensorType) || "06".equals(sensorType)){
                isDoor = true;
                Map<String, Object> data_4_1 = Maps.newHashMap();
                data_4_1.put("text", Translator.translate("When Trigger On"));
                data_4_1.put("view", R.layout.switch_btn_cell2);
                data_4_1.put("index", 1);
                datas.add(data_4_1);
                datas.add(data_3_2);
                Map<String, Object> data_4_2 = Maps.newHashMap();
                data_4_2.put("text", Translator.translate("When Trigger Off"));
                data_4_2.put("view", R.layout.switch_btn_cell2);
                data_4_2.put("index", 2);
                datas.add(data_4_2);
            }else {
                isDoor = false;
                Map<String, Object> data_4_1 = Maps.newHashMap();
                data_4_1.put("text", Translator.translate("When Trigger"));
                data_4_1.put("view", R.layout.switch_btn_cell2);
                data_4_1.put("index", 0);
                datas.add(data_4_1);
            }

            datas.add(data_3_1);
            Map<String, Object> data_5_1 = Maps.newHashMap();
            data_5_1.put("text", Translator.translate("Reverse Switch"));
            data_5_1.put("view", R.layout.textview_left_cell);
            datas.add(data_5_1);
            datas.add(data_3_1);
            Map<String, Object> data_5_2 = Maps.newHashMap();
            // The delay row shows the label for timeIndex; tapping it opens timeAction.
            data_5_2.put("text", accessoryTimes[timeIndex]);
            data_5_2.put("view", R.layout.arrow_cell);
            data_5_2.put("action_name", "timeAction");
            datas.add(data_5_2);
        }else {
            isDoor = false;
        }
        datas.add(data_3_1);
        resetListViewLayout();
    }

    @Override
    public View getView(final int position) {
        // Returns null when datas is unset; otherwise it inflates a new view on each call and
        // reuses none.
        if (datas == null) {
            return null;
        }

        Map<String, Object> map = (Map<String, Object>) getItem(position);
        final LayoutInflater mInflater = LayoutInflater.from(this);
        View convertView = null;
        try {
            // A row map without a usable view id makes the inflate fail, and null is returned for
            // that row.
            convertView = mInflater.inflate((Integer)map.get("view"), null);
        }catch (Exception e) {
            return convertView;
        }
        try{
            ImageView image = (ImageView)convertView.findViewById(R.id.cellIcon);
            if(image != null)
            {
                if(map.get("icon") != null)
                {
                    int resid = (int)map.get("icon");
                    image.setImageDrawable(getResources().getDrawable(resid));
                }else {
                    convertView.findViewById(R.id.cellIcon).setVisibility(View.GONE);
                }
            }
        }catch (Exception e){}
        try{
            TextView text1  = (TextView)convertView.findViewById(R.id.cellText);
            if(text1 != null) {
                // Rows with no text are dividers and get a 10 dp minimum height instead.
                String txt = (String) map.get("text");
                if (txt != null) {text1.setText(txt);}
                else {((ViewGroup) convertView).setMinimumHeight(DensityUtil.dpToPx(this, 10));}
            }
        } catch (Exception e){}
        try {
            Button onButton = ((Button)convertView.findViewById(R.id.cellBtnOn));
            Button offButton = ((Button)convertView.findViewById(R.id.cellBtnOff));
            // Only switch_btn_cell2 rows carry index; on other rows the missing buttons or index
            // throw, and the catch below skips the whole block.
            final int index = (int)map.get("index");
            onButton.setText(Translator.translate("ON"));
            offButton.setText(Translator.translate("OFF"));
            // State 0 shows both plain images, 1 highlights On and 2 highlights Off in blue,
            // matching the codes in triggers.
            if(triggers[index] == 0){
                int resbtn = R.drawable.but_cell_switch_on;
                Drawable drawable = getResources().getDrawable(resbtn);
                onButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                resbtn = R.drawable.but_cell_switch_off;
                drawable = getResources().getDrawable(resbtn);
                offButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            else if(triggers[index] == 1) {
                int resbtn = R.drawable.but_cell_switch_on_hl;
                Drawable drawable = getResources().getDrawable(resbtn);
                onButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                onButton.setTextColor(Color.rgb(73, 140, 217));//49  8C   D9
                resbtn = R.drawable.but_cell_switch_off;
                drawable = getResources().getDrawable(resbtn);
                offButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                offButton.setTextColor(Color.BLACK);
            }
            else if(triggers[index] == 2){
                int resbtn = R.drawable.but_cell_switch_off_hl;
                Drawable drawable = getResources().getDrawable(resbtn);
                offButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                offButton.setTextColor(Color.rgb(73, 140, 217));
                resbtn = R.drawable.but_cell_switch_on;
                drawable = getResources().getDrawable(resbtn);
                onButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                onButton.setTextColor(Color.BLACK);
            }
            // Each listener captures the row's trigger slot, so a press changes that slot only.
            onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonOnOnClick(index);
                }
            });
            offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonOffOnClick(index);
                }
            });
        } catch (Exception e){}
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) getItem(position);
        if(map.containsKey("action_name")) {
            String action_name = (String) map.get("action_name");
            try {
                // getMethod finds only public methods that take one Map, so accessoryAction and
                // timeAction must keep that signature; otherwise the tap only writes a log line.
                Method action = SwitchAccessory.this.getClass().getMethod(action_name, Map.class);
                try {
                    Map<String, Object> paraMap = Maps.newHashMap();
                    // POSITION passes the tapped row to the handler.
                    paraMap.put("POSITION", position);
                    action.invoke(SwitchAccessory.this, paraMap);
                } catch (Exception e) {
                    Log.d("123", "method invoke fail.");
                }
            } catch (NoSuchMethodException e) {
                Log.d("123", "NoSuchMethodException");
            }
        }
    }

    @Override
    public void onItemLongClick(int position) {}

    /*************************************************************************** 事件 **************************************************************************/

    //选择辅助设备Action
    public void accessoryAction(Map<String, Object> paraMap){
        Log.i("123", "accessoryAction");
        int pos = (int)paraMap.get("POSITION");
        // The dialog items keep the accessoryNames order, so the chosen which is also a valid
        // index into accessoryDinIDs.
        String[] sensorNames = accessoryNames.toArray(new String[accessoryNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(sensorNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the index changes here; the redraw picks the row set for the new type, and
                // triggers keep their old values.
                accessoryIndex = which;
                sendResetDataMessage();
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), null);
        AlertDialog dlg = builder.show();
        Button cancel = dlg.getButton(Dialog.BUTTON_NEGATIVE);
        // getButton is called after show(), when the dialog's buttons exist.
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
    }
    //选择联动时间Action
    public void timeAction(Map<String, Object> paraMap){
        Log.i("123", "timeAction");
        int pos = (int)paraMap.get("POSITION");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(accessoryTimes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which indexes accessoryTimes, and the same index picks the key in timeKeys.
                timeIndex = which;
                sendResetDataMessage();
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), null);
        AlertDialog dlg = builder.show();
        Button cancel = dlg.getButton(Dialog.BUTTON_NEGATIVE);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
    }
    //重置页面信息Msg
    public void sendResetDataMessage(){
        Message msg = Message.obtain();
        // 16 equals the 0x10 that myHandler checks; any other value would be ignored and the page
        // would not redraw.
        msg.arg1 = 16;
        myHandler.sendMessage(msg);
    }
    //On按钮绑定事件 part 1
    public void buttonOnOnClick(int index){
        // Pressing On toggles the slot between 1 and 0; from 2 it goes straight to 1, e.g. 2, then
        // 1, then 0 on repeated presses.
        if(triggers[index] == 1){
            triggers[index] = 0;
        }else {
            triggers[index] = 1;
        }
        sendResetDataMessage();
    }
    //Off按钮绑定事件 part 2
    public void buttonOffOnClick(int index){
        // Mirror of the On toggle: the slot moves between 2 and 0, and from 1 it jumps to 2.
        if(triggers[index] == 2){
            triggers[index] = 0;
        }else {
            triggers[index] = 2;
        }
        sendResetDataMessage();
    }

    //触发保存
    @Override
    public void onNextPageEvent() {
        // Logs the current choices before asking for confirmation; nothing is sent or saved until
        // Yes.
        logArgs();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setNegativeButton(Translator.translate("No"), null);
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String command = "AISW=";
                // Characters 1 to 6 of the switch's din id go into the command, followed by fixed
                // fields.
                String sendId = dinID.substring(1, 7);
                command += sendId + ",1,0,1,710,1,0,";
                // With Empty chosen, ten F characters fill the follow id slot, the same width as
                // the ten characters taken from a real id below.
                if(accessoryIndex == 0){
                    command += "FFFFFFFFFF,0";
                }else {
                    String followId = accessoryDinIDs.get(accessoryIndex);
                    followId = followId.substring(1, 11);
                    command += followId + ",";
                    //触发模式 + 开关状态，取十六进制前两位
                    int trigMode = 8192;
                    int switchValue = 4096;

                    // Every sum with trigMode not 0 lies between 0x2000 and 0xF000, four hex
                    // digits, so the first two carry it. Door traces: on 1, off 0 gives 8192+4096
                    // = 0x3000, so 30; on 2, off 0 gives 20; on 0, off 1 gives 16384+4096 =
                    // 0x5000, so 50; on 0, off 2 gives 40; on 1, off 2 gives 24576+4096 = 0x7000,
                    // so 70; on 2, off 1 gives 24576, so 60.
                    if (isDoor) {
                        int triggerOn   = triggers[1];
                        int triggerOff  = triggers[2];
                        if(triggerOn != triggerOff){
                            int value;
                            if (triggerOn == 1) {
                                value = 4096;
                            }else if (triggerOn == 2) {
                                value = 0;
                            }else {
                                trigMode = 0;
                                value = 0;
                            }
                            if (triggerOff == 1) {
                                trigMode = trigMode + 16384;
                                value = value + 4096;
                            }else if (triggerOff == 2) {
                                trigMode = trigMode + 16384;
                            }
                            if(trigMode == 24576){
                                if(triggerOn == 2 && triggerOff == 1){
                                    switchValue = 0;
                                }
                            }else {
                                switchValue = value;
                            }
                        }
                        else if(triggerOn == 1 && triggerOff == 1){
                            trigMode = 57344;
                        }else if(triggerOn == 2 && triggerOff == 2){
                            trigMode = 57344;
                            switchValue = 0;
                        }else {
                            trigMode = 0;
                            switchValue = 0;
                        }
                    } else {
                        // Single trigger: 1 keeps 8192+4096, so 30; 2 gives 8192, so 20; 0 sets
                        // trigMode to 0.
                        int trigger = triggers[0];
                        if(trigger != 1){
                            if(trigger == 2){
                                switchValue = 0;
                            }else {
                                trigMode = 0;
                                switchValue = 0;
                            }
                        }
                    }
                    // trigMode 0 writes a single 0 with no time key; otherwise the two hex digits
                    // and the time key follow, e.g. 30 and 0C give 300C.
                    if(trigMode == 0){
                        command += "0";
                    }else {
                        int trigVal  = trigMode + switchValue;
                        String hexStr= Integer.toHexString(trigVal).substring(0, 2).toUpperCase();
                        String hourStr = timeKeys[timeIndex];
                        command += hexStr + hourStr;
                    }
                }
                if(!"".equals(command)) {
                    String info = Translator.translate("CMD Modify Accessory");
                    CommandSender cmdWorker = new CommandSender().setContext(SwitchAccessory.this)
                            .setCommand(command)
                            .setShowProgress(true)
                            .setTitle(info)
                            .setCancelable(false);
                    // The command is handed to the sender first; the cache is then written from
                    // the same fields.
                    cmdWorker.send();
                    //写入DB
                    DataCache dataCache = new DataCache(SwitchAccessory.this);
                    Map<String, Object> dbDeviceMap = DeviceUtils.getCurrentDeviceMap(dataCache);
                    ArrayList<Map<String, Object>> dbSwitchAccArray = (ArrayList<Map<String, Object>>) dbDeviceMap.get("switch_accessory");
                    // Fills dbAccessory with the page's choices, then replaces the entry at
                    // dbAccessoryIndex in a fresh read of the device map.
                    setDBAccessory();
                    dbSwitchAccArray.set(dbAccessoryIndex, dbAccessory);
                    dbDeviceMap.put("switch_accessory", dbSwitchAccArray);
                    DeviceUtils.saveDevice(dataCache, dbDeviceMap);
                    popViewController(true);
                }
            }
        });
        AlertDialog alert = builder.show();
        // The message view is looked up after show(), when the dialog content exists, to center
        // the question.
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    public void setDBAccessory(){
        // Returns without writing when no stored entry matched the din id.
        if(this.dbAccessory == null){
            return;
        }
        this.dbAccessory.put("switch_follow_accessory_trigger", triggers[0]);
        this.dbAccessory.put("switch_follow_accessory_trigger_on", triggers[1]);
        this.dbAccessory.put("switch_follow_accessory_trigger_off", triggers[2]);
        // With Empty chosen this stores the empty din id.
        this.dbAccessory.put("switch_follow_accessory_id", accessoryDinIDs.get(accessoryIndex));
        this.dbAccessory.put("switch_follow_trigger_time", timeKeys[timeIndex]);
        this.dbAccessory.put("accessory_name", this.name);
    }

    public void logArgs(){
        Log.i("123", "isDoor:" + isDoor);
        Log.i("123", "accessoryName:" + accessoryNames.get(accessoryIndex) + " | dinid:" + accessoryDinIDs.get(accessoryIndex));
        Log.i("123", "trigger:" + triggers[0] + " | triggerOn:" + triggers[1] + " | triggerOff:" + triggers[2]);
        Log.i("123", "accessoryTime:" + accessoryTimes[timeIndex] + " | timeKey:" + timeKeys[timeIndex]);
    }

    /**
     * Built without a Looper argument, so it delivers on the thread that creates the activity, and
     * resetData runs there after the click callback returns.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.arg1;
            // Only arg1 0x10, as sent by sendResetDataMessage, triggers a rebuild; other messages
            // are ignored.
            if (what == 0x10) {
                resetData();
            }
        }
    };
}
