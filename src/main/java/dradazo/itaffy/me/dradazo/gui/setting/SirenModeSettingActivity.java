/*
 * Edits the settings of one siren accessory and sends them to the device as a single command.
 * resetData picks the accessory from the cached device's "siren_accessory" list using the intent's
 * "index" extra, copies nine settings into dataMap as ints, and builds the rows once, recording
 * each setting key in cmdKeys in row order. Switch rows store 0 or 1 through switchOnClick, while
 * arrow rows open a single-choice dialog in onItemClick that stores the chosen list index and
 * rebuilds the row. Save copies dataMap into the accessory and, once confirmed, sends the command
 * and writes the accessory back to the cache.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SirenModeSettingActivity extends BaseListActivity {

    /**
     * Holds the launching intent's extras. Only the "index" entry is read.
     */
    private Bundle bundle;
    /**
     * Choices for the siren time row, "1" to "5". A stored index of 0 therefore means the value
     * "1".
     */
    private ArrayList<String> timeValues;
    /**
     * Four translated light modes. A stored light mode is an index into this list, so 2 selects
     * the third entry.
     */
    private ArrayList<String> defenseMode;
    /**
     * Same list object as defenseMode, used for the disarm light mode row.
     */
    private ArrayList<String> revokeMode;
    /**
     * Volume choices "0" to "10", so the stored index and the shown value are equal.
     */
    private ArrayList<String> soundValues;

    /**
     * Current value of each setting, keyed by its mapkey, held as an Integer index or a 0/1 flag.
     * The confirmed send later replaces siren_time with its String value.
     */
    public HashMap<String, Object> dataMap = new HashMap<String, Object>();
    /**
     * The map returned by getAccessory for this accessory. It is written back with setAccessory
     * after a confirmed send.
     */
    private Map<String, Object> accessory;
    /**
     * Position in the "siren_accessory" list. If the extras are missing it stays 0, because the
     * NullPointerException from getInt is caught.
     */
    private int accessoryIndex;
    String dinID = "";
    /**
     * Setting keys in command order. The list is filled only while the rows are first built, so it
     * matches row order and later resetData calls do not add duplicates.
     */
    private ArrayList<String> cmdKeys = new ArrayList<String>();

    @Override
    public void resetData() {
        super.resetData();

        this.timeValues = new ArrayList<String>();
        for (int i = 1; i < 6; ++i) {
            this.timeValues.add("" + i);
        }

        this.defenseMode = new ArrayList<String>();
        this.defenseMode.add(Translator.translate("Off"));
        this.defenseMode.add(Translator.translate("Always"));
        this.defenseMode.add(Translator.translate("Twinkle"));
        this.defenseMode.add(Translator.translate("Flash"));

        this.revokeMode = this.defenseMode;

        this.soundValues = new ArrayList<String>();
        for (int i = 0; i < 11; ++i) {
            this.soundValues.add("" + i);
        }

        bundle = getIntent().getExtras();
        try {
            accessoryIndex = bundle.getInt("index");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getAccessory throws if the device has no "siren_accessory" list or the index is out of
        // range, and that is not caught here.
        accessory = getAccessory(accessoryIndex);
        this.dinID = (String) accessory.get("accessory_din_id");
        // Each value is cast to Double. A value of another type fails the cast, and a missing key
        // fails in intValue, so each catch supplies a default. A stored 2.0 becomes Integer 2.
        try {
            this.dataMap.put("siren_disarm_remind", ((Double) accessory.get("siren_disarm_remind")).intValue());
        } catch (Exception e) {
            this.dataMap.put("siren_disarm_remind", 0);
        }
        try {
            this.dataMap.put("siren_home_arm_remind", ((Double) accessory.get("siren_home_arm_remind")).intValue());
        } catch (Exception e) {
            this.dataMap.put("siren_home_arm_remind", 0);
        }
        try {
            this.dataMap.put("siren_arm_remind", ((Double) accessory.get("siren_arm_remind")).intValue());
        } catch (Exception e) {
            this.dataMap.put("siren_arm_remind", 0);
        }

        try {
            this.dataMap.put("siren_time", ((Double) accessory.get("siren_time")).intValue());
        } catch (Exception e) {
            this.dataMap.put("siren_time", 0);
        }
        try {
            // Missing light modes default to 2 for home arm and arm, and to 0 for disarm.
            this.dataMap.put("siren_home_arm_light_mode", ((Double) accessory.get("siren_home_arm_light_mode")).intValue());
        } catch (Exception e) {
            this.dataMap.put("siren_home_arm_light_mode", 2);
        }
        try {
            this.dataMap.put("siren_arm_light_mode", ((Double) accessory.get("siren_arm_light_mode")).intValue());
        } catch (Exception e) {
            this.dataMap.put("siren_arm_light_mode", 2);
        }
        try {
            this.dataMap.put("siren_disarm_light_mode", ((Double) accessory.get("siren_disarm_light_mode")).intValue());
        } catch (Exception e) {
            this.dataMap.put("siren_disarm_light_mode", 0);
        }

        try {
            this.dataMap.put("siren_remind_volume", ((Double) accessory.get("siren_remind_volume")).intValue());
        } catch (Exception e) {
            this.dataMap.put("siren_remind_volume", 0);
        }
        try {
            this.dataMap.put("siren_alarm_volume", ((Double) accessory.get("siren_alarm_volume")).intValue());
        } catch (Exception e) {
            this.dataMap.put("siren_alarm_volume", 0);
        }

        this.dbf.singleBut.setText(Translator.translate("Siren"));
        // Row layout by position: 0 is a blank header; 2, 4 and 6 are the remind switches; 8 is a
        // second header; 10 is siren time; 12, 14 and 16 are the light modes; 18 and 20 are the
        // volumes. Odd positions are separators. The header map and both separator maps are each
        // shared by several rows.
        if (this.datas == null) {
            this.datas = Lists.newArrayList();
            Map<String, Object> lineView = Maps.newHashMap();
            lineView.put("view", R.layout.under_line);

            Map<String, Object> leftMarginLineView = Maps.newHashMap();
            leftMarginLineView.put("view", R.layout.left_margin_under_line);

            Map<String, Object> textView = Maps.newHashMap();
            textView.put("view", R.layout.textview_cell);
            this.datas.add(textView);
            this.datas.add(lineView);

            Map<String, Object> switchRemindData = Maps.newHashMap();
            switchRemindData.put("text", Translator.translate("Disarm Remind"));
            switchRemindData.put("view", R.layout.switch_cell);
            // The switch starts on only when the stored value is exactly 1. This flag is never
            // updated afterwards, because switchOnClick changes only dataMap.
            switchRemindData.put("switch_on", ((Integer) dataMap.get("siren_disarm_remind")).intValue() == 1);
            switchRemindData.put("mapkey", "siren_disarm_remind");
            this.datas.add(switchRemindData);
            this.datas.add(leftMarginLineView);
            this.cmdKeys.add("siren_disarm_remind");

            Map<String, Object> switchHomeArmRemindData = Maps.newHashMap();
            switchHomeArmRemindData.put("text", Translator.translate("Home Arm Remind"));
            switchHomeArmRemindData.put("view", R.layout.switch_cell);
            switchHomeArmRemindData.put("switch_on", ((Integer) dataMap.get("siren_home_arm_remind")).intValue() == 1);
            switchHomeArmRemindData.put("mapkey", "siren_home_arm_remind");
            this.datas.add(switchHomeArmRemindData);
            this.datas.add(leftMarginLineView);
            this.cmdKeys.add("siren_home_arm_remind");

            Map<String, Object> switchArmRemindData = Maps.newHashMap();
            switchArmRemindData.put("text", Translator.translate("Arm Remind"));
            switchArmRemindData.put("view", R.layout.switch_cell);
            switchArmRemindData.put("switch_on", ((Integer) dataMap.get("siren_arm_remind")).intValue() == 1);
            switchArmRemindData.put("mapkey", "siren_arm_remind");
            this.datas.add(switchArmRemindData);
            this.datas.add(lineView);
            this.cmdKeys.add("siren_arm_remind");

            this.datas.add(textView);
            this.datas.add(lineView);

            // Arrow rows show itemdata.get(value from dataMap) as their subtitle, so every stored
            // value must be a valid index into its row's list.
            Map<String, Object> timeData = Maps.newHashMap();
            timeData.put("text", Translator.translate("Siren Time"));
            timeData.put("view", R.layout.arrow_cell2);
            timeData.put("mapkey", "siren_time");
            timeData.put("itemdata", this.timeValues);
            this.datas.add(timeData);
            this.datas.add(leftMarginLineView);
            this.cmdKeys.add("siren_time");

            Map<String, Object> homeArmLightModeData = Maps.newHashMap();
            homeArmLightModeData.put("text", Translator.translate("Home Arm Light Mode"));
            homeArmLightModeData.put("view", R.layout.arrow_cell2);
            homeArmLightModeData.put("mapkey", "siren_home_arm_light_mode");
            homeArmLightModeData.put("itemdata", this.defenseMode);
            this.datas.add(homeArmLightModeData);
            this.datas.add(leftMarginLineView);
            this.cmdKeys.add("siren_home_arm_light_mode");

            Map<String, Object> armModeData = Maps.newHashMap();
            armModeData.put("text", Translator.translate("Arm Light Mode"));
            armModeData.put("view", R.layout.arrow_cell2);
            armModeData.put("mapkey", "siren_arm_light_mode");
            armModeData.put("itemdata", this.defenseMode);
            this.datas.add(armModeData);
            this.datas.add(leftMarginLineView);
            this.cmdKeys.add("siren_arm_light_mode");

            Map<String, Object> disarmLightModeData = Maps.newHashMap();
            disarmLightModeData.put("text", Translator.translate("Disarm Light Mode"));
            disarmLightModeData.put("view", R.layout.arrow_cell2);
            disarmLightModeData.put("mapkey", "siren_disarm_light_mode");
            disarmLightModeData.put("itemdata", this.revokeMode);
            this.datas.add(disarmLightModeData);
            this.datas.add(leftMarginLineView);
            this.cmdKeys.add("siren_disarm_light_mode");

            Map<String, Object> remindVolumeData = Maps.newHashMap();
            remindVolumeData.put("text", Translator.translate("Siren Remind Volume"));
            remindVolumeData.put("view", R.layout.arrow_cell2);
            remindVolumeData.put("mapkey", "siren_remind_volume");
            remindVolumeData.put("itemdata", this.soundValues);
            this.datas.add(remindVolumeData);
            this.datas.add(leftMarginLineView);
            this.cmdKeys.add("siren_remind_volume");

            Map<String, Object> armVolumeData = Maps.newHashMap();
            armVolumeData.put("text", Translator.translate("Siren Alarm Volume"));
            armVolumeData.put("view", R.layout.arrow_cell2);
            armVolumeData.put("mapkey", "siren_alarm_volume");
            armVolumeData.put("itemdata", this.soundValues);
            this.datas.add(armVolumeData);
            this.datas.add(lineView);
            this.cmdKeys.add("siren_alarm_volume");
        }

        super.resetListViewLayout();
    }

    @Override
    public void resetUI() {
        this.dbf.nextBut.setVisibility(View.VISIBLE);
        this.dbf.nextBut.setText(Translator.translate("Save"));
        // A 10 dp right padding, converted to pixels for this screen's density.
        int padding = DensityUtil.dpToPx(this, 10.0f);
        dbf.nextBut.setPadding(0, 0, padding, 0);
    }

    @Override
    public void onNextPageEvent() {
        super.onNextPageEvent();
        Log.i("123", "dataMap = " + dataMap);
        // The settings are copied into accessory before the dialog opens, so the in-memory map
        // holds them even if No is chosen.
        accessory.put("siren_disarm_remind", dataMap.get("siren_disarm_remind"));
        accessory.put("siren_home_arm_remind", dataMap.get("siren_home_arm_remind"));
        accessory.put("siren_arm_remind", dataMap.get("siren_arm_remind"));

        // siren_time is copied while it is still the Integer index. The saved accessory therefore
        // keeps the index, even though the command carries the value.
        accessory.put("siren_time", dataMap.get("siren_time"));
        accessory.put("siren_home_arm_light_mode", dataMap.get("siren_home_arm_light_mode"));
        accessory.put("siren_arm_light_mode", dataMap.get("siren_arm_light_mode"));
        accessory.put("siren_disarm_light_mode", dataMap.get("siren_disarm_light_mode"));
        accessory.put("siren_remind_volume", dataMap.get("siren_remind_volume"));
        accessory.put("siren_alarm_volume", dataMap.get("siren_alarm_volume"));

        Log.i("123", "next accessory = " + accessory);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setNegativeButton(Translator.translate("No"), null);
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // the command carries the siren time value, not its list index
                int index = (Integer) dataMap.get("siren_time");
                dataMap.put("siren_time", timeValues.get(index));
                // Characters 1 to 10 of the accessory id follow "SIREN=". The id must be at least
                // 11 characters long, or substring throws.
                String cmd = "SIREN=" + ((String) accessory.get("accessory_din_id")).substring(1, 11) + ",";
                // Values follow in cmdKeys order, separated by commas with none after the last.
                // For example, remind flags 1,0,1, time index 2, light modes 2,2,0 and volumes 5,8
                // give ",1,0,1,3,2,2,0,5,8" after the id.
                for (int i = 0; i < cmdKeys.size(); i++) {
                    if (i == cmdKeys.size() - 1) {
                        cmd += dataMap.get(cmdKeys.get(i));
                    } else {
                        cmd += dataMap.get(cmdKeys.get(i)) + ",";
                    }
                }
                Log.i("123", "cmd = " + cmd);
                if (cmd != null) {
                    String fmt = Translator.translate("CMD Modify Accessory");
                    new CommandSender().setContext(SirenModeSettingActivity.this).setCommand(cmd).setShowResult(true).setTitle(fmt).setShowProgress(false).send();
                    // The accessory is saved to the cache right after send() is called, and then
                    // popViewController is called.
                    setAccessory(accessoryIndex, accessory);
                    popViewController(true);
                }
            }
        });

        AlertDialog dialog = builder.show();
        TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
        msgText.setGravity(Gravity.CENTER);
    }

    @Override
    public View getView(final int position) {
        // Rows without mapkey or itemdata, such as headers and separators, get null here. The try
        // blocks below swallow the failures this causes.
        Map<String, Object> dic = this.datas.get(position);
        String mapkey = (String) dic.get("mapkey");
        ArrayList<String> itemData = (ArrayList<String>) dic.get("itemdata");
        View convertView = super.getView(position);

        try {
            ToggleButton switchButton = (ToggleButton) convertView.findViewById(R.id.cellSwitch);
            if (switchButton != null) {
                // The row position is kept as the tag so that switchOnClick can find the row's
                // mapkey.
                switchButton.setTag(position);
                switchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = Integer.parseInt(v.getTag().toString());
                        switchOnClick(v, index);
                    }
                });
                boolean on = (Boolean) this.datas.get(position).get("switch_on");
                switchButton.setChecked(on);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TextView subTitle = (TextView) convertView.findViewById(R.id.rightText);
            if (subTitle != null) {
                // The stored index selects the text to show. A missing list, a missing value or an
                // index out of range throws, and the subtitle is left unchanged.
                String choice = itemData.get((Integer) dataMap.get(mapkey));
                if (choice != null) {
                    subTitle.setText(choice);
                } else {
                    ((ViewGroup) convertView).setMinimumHeight(DensityUtil.dpToPx(this, 10.0f));
                }
            }
        } catch (Exception e) {
        }

        return convertView;
    }

    @Override
    public void switchOnClick(View button, int position) {
        // Records 1 for on and 0 for off under the row's mapkey. The switch_on entry in datas
        // keeps its build-time value.
        String mapkey = (String) this.datas.get(position).get("mapkey");
        ToggleButton toggle = (ToggleButton) button;
        if (toggle.isChecked()) {
            dataMap.put(mapkey, 1);
        } else {
            dataMap.put(mapkey, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        super.onItemClick(parent, view, position, id);
        Map<String, Object> dic = this.datas.get(position);
        final String mapKey = (String) dic.get("mapkey");
        Object switchObj = dic.get("switch_on");
        // Only rows without a switch_on entry open a chooser. Headers and separators have no
        // itemdata, so values is null, the size call throws, and the catch ends the tap silently.
        if (switchObj == null) {
            try {

                ArrayList<String> values = (ArrayList<String>) dic.get("itemdata");
                String[] array = new String[values.size()];
                for (int i = 0; i < values.size(); ++i) {
                    array[i] = values.get(i);
                }

                // The current index preselects the dialog item and is restored on Cancel. For Arm
                // Light Mode with value 2 the third mode is checked, and picking index 3 stores 3.
                final int idx = (Integer) dataMap.get(mapKey);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle((String) dic.get("text"));
                builder.setSingleChoiceItems(array, idx, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dataMap.put(mapKey, which);
                        // rebuild the row so it shows the new choice
                        contentView.removeViewAt(position);
                        View view = getView(position);
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onItemClick(null, v, position, position);
                            }
                        });
                        contentView.addView(view, position);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(Translator.translate("Cancel"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes as soon as an item is picked, so at Cancel the stored
                        // value is still idx, and writing it again leaves the setting unchanged.
                        dataMap.put(mapKey, idx);
                    }

                });

                builder.show();
            } catch (Exception e) {
            }
        }
    }

    public Map<String, Object> getAccessory(int accessoryIndex) {
        Log.i("123", "accessoryIndex = " + accessoryIndex);
        // Reads the current device map from the cache on each call. Throws when the
        // siren_accessory list is missing or the index is out of range.
        DataCache dataCache = new DataCache(this);
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
        ArrayList<Map<String, Object>> accessoryList = (ArrayList<Map<String, Object>>) device.get("siren_accessory");
        Log.i("123", "accessoryList = " + accessoryList);
        Map<String, Object> oldAccessory = accessoryList.get(accessoryIndex);
        Log.i("123", "oldAccessory = " + oldAccessory);
        return oldAccessory;
    }

    public void setAccessory(int accessoryIndex, Map<String, Object> newAccessory) {
        // Re-reads the device map, replaces the entry at accessoryIndex and saves the whole
        // device. set requires that index to already exist in the list.
        DataCache dataCache = new DataCache(this);
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
        List<Map<String, Object>> accessoryList = (List<Map<String, Object>>) device.get("siren_accessory");
        if (accessoryList == null)
            accessoryList = Lists.newArrayList();
        accessoryList.set(accessoryIndex, newAccessory);
        device.put("siren_accessory", accessoryList);
        DeviceUtils.saveDevice(dataCache, device);
        Log.i("123", "siren.log.accessoryList = " + accessoryList);
        Log.i("123", "siren.log.device = " + device);
    }

}
