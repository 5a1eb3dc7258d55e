/*
 * Edits how one switch accessory follows four security events (arm, disarm, home arm, alarm), then
 * sends the result to the device as one command and saves it in the cached device record. On the
 * first resetData call, the activity loads the accessory's saved settings into four parallel
 * arrays. After that, every rebuild turns those arrays into list rows. getView binds the rows and
 * wires the ON/OFF buttons, reverse toggles and time picker so that they change the arrays and
 * queue another rebuild through myHandler. onNextPageEvent asks for confirmation, encodes the
 * arrays into an AISW= command, writes them back with setDBAccessory and leaves the screen.
 */
package dradazo.itaffy.me.dradazo.gui.accessory.setting;

import dradazo.itaffy.me.dradazo.gui.accessory.ListAccessoryActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list screen whose rows are built in resetData and bound in getView. Every array below is
 * indexed 0 to 3 in the same event order as titles.
 */
public class SwitchSecurityEvent extends ListAccessoryActivity {

    /**
     * Identifier of the edited accessory, read from the intent extras. Its characters at positions
     * 1 to 10 become the command prefix, so it must be at least 11 characters long.
     */
    private String dinID = "";
    private String name = "";
    /**
     * Position of the matched accessory in the cached switch_accessory list. On save, the updated
     * map is put back at this position.
     */
    private int dbAccessoryIndex = 0;
    /**
     * Set to false after the first resetData call, so later rebuilds keep the user's edits instead
     * of reloading saved values.
     */
    private boolean isInit = true;
    /**
     * The cached map of the edited accessory. If several entries share the identifier, the last
     * match wins. setDBAccessory writes the edited values back into this map.
     */
    Map<String, Object> dbAccessory;
    /**
     * Event codes sent at the start of each command entry, parallel to titles. For example, Arm is
     * sent as 3 and Alarm as 6.
     */
    private int[] events = new int[]{3, 5, 4, 6};
    private String[] titles = new String[]{"Arm", "Disarm", "HomeArm", "Alarm"};
    /**
     * Follow state per event: 0 means neither button is highlighted, 1 means ON is highlighted and
     * 2 means OFF is highlighted. Events left at 0 are left out of the command.
     */
    private int[] switchbtnstatuss = new int[]{0, 0, 0, 0};
    /**
     * Whether the reverse option is on for each event. It decides whether a time row is shown and
     * whether a time key is appended to the command entry.
     */
    private boolean[] switchIsChecks = new boolean[]{false, false, false, false};

    /**
     * Unit labels are translated once, when the activity is constructed, and then reused to build
     * accessoryTimes.
     */
    final String[] timeNames = {Translator.translate("Seconds"), Translator.translate("Minutes"), Translator.translate("Hours")};
    /**
     * The 45 labels shown in the time picker. Each label at position i is paired with timeKeys[i],
     * so a picker choice can be stored and sent by index.
     */
    final String[] accessoryTimes = {
            "0 " + timeNames[0],
            "5 " + timeNames[0],
            "10 " + timeNames[0],
            "15 " + timeNames[0],
            "20 " + timeNames[0],
            "25 " + timeNames[0],
            "30 " + timeNames[0],
            "35 " + timeNames[0],
            "40 " + timeNames[0],
            "45 " + timeNames[0],
            "50 " + timeNames[0],
            "55 " + timeNames[0],
            "1 " + timeNames[1],
            "2 " + timeNames[1],
            "3 " + timeNames[1],
            "4 " + timeNames[1],
            "5 " + timeNames[1],
            "10 " + timeNames[1],
            "15 " + timeNames[1],
            "20 " + timeNames[1],
            "25 " + timeNames[1],
            "30 " + timeNames[1],
            "35 " + timeNames[1],
            "40 " + timeNames[1],
            "45 " + timeNames[1],
            "50 " + timeNames[1],
            "55 " + timeNames[1],
            "1 " + timeNames[2],
            "1.5 " + timeNames[2],
            "2 " + timeNames[2],
            "2.5 " + timeNames[2],
            "3 " + timeNames[2],
            "3.5 " + timeNames[2],
            "4 " + timeNames[2],
            "4.5 " + timeNames[2],
            "5 " + timeNames[2],
            "5.5 " + timeNames[2],
            "6 " + timeNames[2],
            "6.5 " + timeNames[2],
            "7 " + timeNames[2],
            "8 " + timeNames[2],
            "9 " + timeNames[2],
            "10 " + timeNames[2],
            "11 " + timeNames[2],
            "12 " + timeNames[2]
    };

    /**
     * The 45 keys stored and sent for each reverse time, at the same positions as accessoryTimes.
     * Each key is the position written as two uppercase hex digits, from 00 at position 0 to 2C at
     * position 44.
     */
    final String[] timeKeys = {
            "00",
            "01",
            "02",
            "03",
            "04",
            "05",
            "06",
            "07",
            "08",
            "09",
            "0A",
            "0B",
            "0C",
            "0D",
            "0E",
            "0F",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "1A",
            "1B",
            "1C",
            "1D",
            "1E",
            "1F",
            "20",
            "21",
            "22",
            "23",
            "24",
            "25",
            "26",
            "27",
            "28",
            "29",
            "2A",
            "2B",
            "2C",
    };

    /**
     * Selected position in accessoryTimes and timeKeys for each event. The default 0 matches the
     * key 00.
     */
    int[] timeIndexs = {0, 0, 0, 0};
    /**
     * Rebuilds the list from a queued message instead of inside the click or toggle callback that
     * changed the data. Only messages with arg1 16, the value sendResetDataMessage sets, trigger
     * it.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.arg1 == 16) {
                resetData();
            }
        }
    };

    @Override
    public void resetData() {
        super.resetData();

        if (isInit) {
            // Relabels the two navigation buttons once. The next button becomes Save, which leads
            // to onNextPageEvent.
            dbf.singleBut.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_nav_singlemode_nor), null, null, null);
            dbf.singleBut.setText(Translator.translate("Follow Security Event"));
            dbf.nextBut.setCompoundDrawables(null, null, null, null);
            dbf.nextBut.setText(Translator.translate("Save"));
            Bundle bundle = getIntent().getExtras();
            dinID = bundle.getString("accessory_din_id");
            name = bundle.getString("accessory_name");
            DataCache dataCache = new DataCache(this);
            // The accessory list comes from the cached current device and is searched by
            // accessory_din_id.
            ArrayList<Map<String, Object>> switch_accessory = (ArrayList<Map<String, Object>>) DeviceUtils.getCurrentDeviceMap(dataCache).get("switch_accessory");

            for (int i = 0; i < switch_accessory.size(); i++) {
                if (dinID.equals(switch_accessory.get(i).get("accessory_din_id"))) {
                    dbAccessory = switch_accessory.get(i);
                    dbAccessoryIndex = i;
                }
            }
            // Follow states are stored as strings such as "1". A missing key defaults to "0",
            // which means not followed.
            switchbtnstatuss[0] = Integer.valueOf(DensityUtil.getString(dbAccessory, "switch_follow_arm", "0"));
            switchbtnstatuss[1] = Integer.valueOf(DensityUtil.getString(dbAccessory, "switch_follow_disarm", "0"));
            switchbtnstatuss[2] = Integer.valueOf(DensityUtil.getString(dbAccessory, "switch_follow_homearm", "0"));
            switchbtnstatuss[3] = Integer.valueOf(DensityUtil.getString(dbAccessory, "switch_follow_alarm", "0"));

            // Reverse flags are read as numbers and cast to int. Only the exact value 1 turns the
            // reverse option on.
            int switch_follow_arm_reverse = (int) DensityUtil.getDouble(dbAccessory, "switch_follow_arm_reverse", 0.0);
            int switch_follow_disarm_reverse = (int) DensityUtil.getDouble(dbAccessory, "switch_follow_disarm_reverse", 0.0);
            int switch_follow_homearm_reverse = (int) DensityUtil.getDouble(dbAccessory, "switch_follow_homearm_reverse", 0.0);
            int switch_follow_alarm_reverse = (int) DensityUtil.getDouble(dbAccessory, "switch_follow_alarm_reverse", 0.0);
            if (switch_follow_arm_reverse == 1) {
                switchIsChecks[0] = true;
            }
            if (switch_follow_disarm_reverse == 1) {
                switchIsChecks[1] = true;
            }
            if (switch_follow_homearm_reverse == 1) {
                switchIsChecks[2] = true;
            }
            if (switch_follow_alarm_reverse == 1) {
                switchIsChecks[3] = true;
            }

            // Each stored reverse time key is converted back to its position in timeKeys. The
            // default 00 is skipped because position 0 already matches it.
            String follow_arm_reverse_time = DensityUtil.getString(dbAccessory, "switch_follow_arm_reverse_time", "00");
            if (!"00".equals(follow_arm_reverse_time)) {
                timeIndexs[0] = DensityUtil.indexOf(timeKeys, follow_arm_reverse_time);
            }
            String follow_disarm_reverse_time = DensityUtil.getString(dbAccessory, "switch_follow_disarm_reverse_time", "00");
            if (!"00".equals(follow_disarm_reverse_time)) {
                timeIndexs[1] = DensityUtil.indexOf(timeKeys, follow_disarm_reverse_time);
            }
            String follow_homearm_reverse_time = DensityUtil.getString(dbAccessory, "switch_follow_homearm_reverse_time", "00");
            if (!"00".equals(follow_homearm_reverse_time)) {
                timeIndexs[2] = DensityUtil.indexOf(timeKeys, follow_homearm_reverse_time);
            }
            String follow_alarm_reverse_time = DensityUtil.getString(dbAccessory, "switch_follow_alarm_reverse_time", "00");
            if (!"00".equals(follow_alarm_reverse_time)) {
                timeIndexs[3] = DensityUtil.indexOf(timeKeys, follow_alarm_reverse_time);
            }
            isInit = false;
        }

        // These shared divider and footer maps are added several times. Each one only names a
        // layout, so they carry no per-row state.
        Map<String, Object> line = Maps.newHashMap();
        line.put("view", R.layout.under_line);
        Map<String, Object> leftMarginLine = Maps.newHashMap();
        leftMarginLine.put("view", R.layout.left_margin_under_line);

        Map<String, Object> clearAllCell = Maps.newHashMap();
        clearAllCell.put("view", R.layout.textview_cell);

        // Each event adds a label, a divider, an ON/OFF row, a reverse toggle, a time row only
        // when reverse is on, and two dividers. With all four reverse options on, this gives 4 × 7
        // rows plus the final footer, 29 in all.
        for (int i = 0; i < 4; i++) {
            Map<String, Object> accessoryLabel = Maps.newHashMap();
            // The label is built from the English title before translation, for example "Follow
            // HomeArm Instruction".
            accessoryLabel.put("text", Translator.translate("Follow " + titles[i] + " Instruction"));
            accessoryLabel.put("view", R.layout.textview_left_cell);
            accessoryLabel.put("index", i);
            datas.add(accessoryLabel);
            datas.add(line);

            Map<String, Object> oneSwitch = Maps.newHashMap();
            oneSwitch.put("text", Translator.translate("When " + titles[i]));
            oneSwitch.put("KEY_SWITCH_SECURITYEVENT_TYPE", titles[i]);
            oneSwitch.put("view", R.layout.switch_btn_cell2);
            oneSwitch.put("index", i);
            datas.add(oneSwitch);
            Map<String, Object> reverseSwitch = Maps.newHashMap();
            reverseSwitch.put("text", Translator.translate("Reverse Switch"));
            reverseSwitch.put("view", R.layout.switch_cell);
            reverseSwitch.put("index", i);
            // The reverse toggle's current state travels in the row map so that getView can set it
            // without reading the array.
            reverseSwitch.put("KEY_SWITCH_ISCHECK", switchIsChecks[i]);
            datas.add(reverseSwitch);
            if (switchIsChecks[i]) {
                Map<String, Object> reverseTime = Maps.newHashMap();
                // The time row shows the label of the chosen time. Tapping it calls timeAction by
                // name through onItemClick.
                reverseTime.put("text", accessoryTimes[timeIndexs[i]]);
                reverseTime.put("view", R.layout.arrow_cell);
                reverseTime.put("index", i);
                reverseTime.put("action_name", "timeAction");
                datas.add(reverseTime);
            }
            datas.add(leftMarginLine);
            datas.add(line);
        }

        datas.add(clearAllCell);

        resetListViewLayout();
    }

    @Override
    public View getView(int position) {
        if (datas == null) {
            return null;
        }
        View myView = null;
        final Map<String, Object> data = (Map<String, Object>) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(this);
        try {
            // A row with no usable view id returns null here, before any binding.
            myView = inflater.inflate((Integer) data.get("view"), null);
        } catch (Exception e) {
            return myView;
        }

        try {
            ImageView cellIcon = (ImageView) myView.findViewById(R.id.cellIcon);
            if (cellIcon != null) {
                if (data.get("icon") != null) {
                    int icon = (Integer) data.get("icon");
                    cellIcon.setImageDrawable(getResources().getDrawable(icon));
                } else {
                    // Rows without an icon hide the icon slot instead of leaving empty space.
                    myView.findViewById(R.id.cellIcon).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }

        try {
            TextView cellText = (TextView) myView.findViewById(R.id.cellText);
            if (cellText != null) {
                String text = (String) data.get("text");
                if (text != null) {
                    cellText.setText(text);
                } else {
                    ((ViewGroup) myView).setMinimumHeight(DensityUtil.dpToPx(this, 10.0F));
                }
            }
        } catch (Exception e) {

        }
        try {
            final ToggleButton toggleButton = (ToggleButton) myView.findViewById(R.id.cellSwitch);
            // Rows without an index key, such as dividers, fail here and skip the toggle binding
            // entirely.
            final int index = (Integer) data.get("index");
            // The checked state is set before the listener is attached, so restoring it does not
            // trigger a rebuild.
            toggleButton.setChecked((Boolean) data.get("KEY_SWITCH_ISCHECK"));
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Log.i("123", position + ".switch ischeck : " + toggleButton.isChecked());
                    // Flipping the toggle only updates the array. The queued rebuild then adds or
                    // removes the time row for that event.
                    switchIsChecks[index] = toggleButton.isChecked();
                    sendResetDataMessage();
                }
            });
        } catch (Exception e) {

        }
        try {
            Button cellBtnOn = (Button) myView.findViewById(R.id.cellBtnOn);
            Button cellBtnOff = (Button) myView.findViewById(R.id.cellBtnOff);
            final int index = (Integer) data.get("index");

            // Draws the two-button selector from the follow state: 0 shows both buttons plain, 1
            // highlights ON in blue and 2 highlights OFF in blue.
            if (switchbtnstatuss[index] == 0) {
                cellBtnOn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on), null, null, null);
                cellBtnOff.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off), null, null, null);
            } else {
                if (switchbtnstatuss[index] == 1) {
                    cellBtnOn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on_hl), null, null, null);
                    cellBtnOn.setTextColor(Color.rgb(73, 140, 217));
                    cellBtnOff.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off), null, null, null);
                    cellBtnOff.setTextColor(Color.BLACK);
                } else if (switchbtnstatuss[index] == 2) {
                    cellBtnOff.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off_hl), null, null, null);
                    cellBtnOff.setTextColor(Color.rgb(73, 140, 217));
                    cellBtnOn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on), null, null, null);
                    cellBtnOn.setTextColor(Color.BLACK);
                }
            }

            cellBtnOn.setText(Translator.translate("ON"));
            cellBtnOff.setText(Translator.translate("OFF"));

            // Both buttons capture the row's event index, so a click changes only that event's
            // state.
            cellBtnOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    buttonOnOnClick(index);
                }
            });

            cellBtnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    buttonOffOnClick(index);
                }
            });
        } catch (Exception e) {

        }
        return myView;
    }

    /**
     * 強迫更新資料
     */
    public void sendResetDataMessage() {

        Message message = Message.obtain();
        message.arg1 = 16;
        myHandler.sendMessage(message);
    }

    /**
     * 時間選擇視窗
     */
    public void timeAction(Map<String, Object> dataMap) {

        int index = (Integer) ((Map<String, Object>) getItem((Integer) dataMap.get("POSITION"))).get("index");
        AlertDialog.Builder build = new AlertDialog.Builder(SwitchSecurityEvent.this);
        // Picking entry which stores that position for the event, so the new label and key come
        // from the same position in both arrays. Cancel changes nothing.
        build.setItems(accessoryTimes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                timeIndexs[index] = which;
                sendResetDataMessage();
            }
        });

        build.setNegativeButton(Translator.translate("Cancel"), null);
        AlertDialog alertDialog = build.show();
        Button btn_cancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // The Cancel button only exists after show(), so its text size is set after the dialog is
        // displayed.
        btn_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Map<String, Object> data = (Map<String, Object>) getItem(position);
        if (data.containsKey("action_name")) {
            String actionName = (String) data.get("action_name");
            try {
                Method method = getClass().getMethod(actionName, Map.class);
                try {
                    Map<String, Object> methodData = Maps.newHashMap();
                    methodData.put("POSITION", position);
                    // Failures inside the called method, or a missing method, are only logged, so
                    // the tap then has no effect.
                    method.invoke(this, methodData);
                } catch (Exception e) {
                    Log.d("123", "method invoke fail.");
                }
            } catch (NoSuchMethodException e) {
                Log.d("123", "NoSuchMethodException");
            }
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onNextPageEvent() {

        logArgs();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setNegativeButton(Translator.translate("No"), null);

        builder.setPositiveButton(Translator.translate("Yes"), new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The command starts with characters 1 to 10 of dinID followed by the fixed fields
                // ",1,0,1,".
                String s = dinID.substring(1, 11) + ",1,0,1,";

                List<String> tempSendList = new ArrayList<String>();
                // Each followed event becomes its code, then 1, then 1 for ON or 0 for OFF, then
                // the time key when reverse is on. Example: Arm set to ON with reverse at position
                // 2 gives "31102", and Disarm set to OFF without reverse gives "510".
                for (int i = 0; i < 4; i++) {
                    int switchbtnstatu = switchbtnstatuss[i];
                    if (switchbtnstatu != 0) {
                        String tempStr = "" + events[i];
                        tempStr += "1";
                        if (switchbtnstatu == 1)
                            tempStr += "1";
                        else
                            tempStr += "0";

                        boolean switchIsCheck = switchIsChecks[i];
                        if (switchIsCheck) {
                            tempStr += timeKeys[timeIndexs[i]];
                        }

                        tempSendList.add(tempStr);
                    }
                }

                // With two or more entries, each one is preceded by "*", so the example above ends
                // in "*31102*510". A single entry is appended without "*", and with none the
                // command ends at the fixed fields.
                for (int i = 0; i < tempSendList.size(); ++i) {
                    if (tempSendList.size() > 1) {
                        s += "*" + tempSendList.get(i);
                    } else {
                        s += tempSendList.get(i);
                    }
                }

                String cmd = "AISW=" + s;
                if (!"".equals(cmd)) {
                    String cmdTitle = Translator.translate("CMD Modify Accessory");
                    // The command is sent with a progress display and cannot be cancelled. The
                    // cache update below runs right after send() is called.
                    new CommandSender().setContext(SwitchSecurityEvent.this).setCommand(cmd).setShowProgress(true).setTitle(cmdTitle).setCancelable(false).send();

                    DataCache dataCache = new DataCache(SwitchSecurityEvent.this);
                    Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
                    ArrayList<Map<String, Object>> switch_accessory = (ArrayList<Map<String, Object>>) device.get("switch_accessory");
                    // Copies the edited arrays into dbAccessory before that map replaces the entry
                    // at dbAccessoryIndex in the freshly loaded list. The whole device record is
                    // then saved and the screen closed.
                    setDBAccessory();
                    switch_accessory.set(dbAccessoryIndex, dbAccessory);
                    device.put("switch_accessory", switch_accessory);
                    DeviceUtils.saveDevice(dataCache, device);
                    popViewController(true);
                }
            }
        });

        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        // Centres the confirmation text. The message view is only available after show().
        messageText.setGravity(Gravity.CENTER);
    }

    public void buttonOnOnClick(int index) {

        if (switchbtnstatuss[index] == 1) {
            switchbtnstatuss[index] = 0;
        } else {
            switchbtnstatuss[index] = 1;
        }
        sendResetDataMessage();
    }

    public void buttonOffOnClick(int index) {

        if (switchbtnstatuss[index] == 2) {
            switchbtnstatuss[index] = 0;
        } else {
            switchbtnstatuss[index] = 2;
        }
        sendResetDataMessage();
    }


    /**
     * 設定資料
     */
    public void setDBAccessory() {
        if (dbAccessory == null) return;
        dbAccessory.put("switch_follow_arm", "" + switchbtnstatuss[0]);
        dbAccessory.put("switch_follow_disarm", "" + switchbtnstatuss[1]);
        dbAccessory.put("switch_follow_homearm", "" + switchbtnstatuss[2]);
        dbAccessory.put("switch_follow_alarm", "" + switchbtnstatuss[3]);

        dbAccessory.put("switch_follow_arm_reverse", DensityUtil.booleanToInt(switchIsChecks[0]));
        dbAccessory.put("switch_follow_disarm_reverse", DensityUtil.booleanToInt(switchIsChecks[1]));
        dbAccessory.put("switch_follow_homearm_reverse", DensityUtil.booleanToInt(switchIsChecks[2]));
        dbAccessory.put("switch_follow_alarm_reverse", DensityUtil.booleanToInt(switchIsChecks[3]));

        dbAccessory.put("switch_follow_arm_reverse_time", timeKeys[timeIndexs[0]]);
        dbAccessory.put("switch_follow_disarm_reverse_time", timeKeys[timeIndexs[1]]);
        dbAccessory.put("switch_follow_homearm_reverse_time", timeKeys[timeIndexs[2]]);
        dbAccessory.put("switch_follow_alarm_reverse_time", timeKeys[timeIndexs[3]]);
        // Also stores the name passed in the intent extras.
        dbAccessory.put("accessory_name", name);
    }

    public void logArgs() {
        // Writes the four follow states, reverse flags and time positions to the log just before
        // the confirmation dialog opens.
        Log.i("123", "switchbtnstatuss = " + switchbtnstatuss[0] + "," + switchbtnstatuss[1] + "," + switchbtnstatuss[2] + "," + switchbtnstatuss[3]);
        Log.i("123", "switchIsChecks = " + switchIsChecks[0] + "," + switchIsChecks[1] + "," + switchIsChecks[2] + "," + switchIsChecks[3]);
        Log.i("123", "timeIndexs = " + timeIndexs[0] + "," + timeIndexs[1] + "," + timeIndexs[2] + "," + timeIndexs[3]);
    }
}
