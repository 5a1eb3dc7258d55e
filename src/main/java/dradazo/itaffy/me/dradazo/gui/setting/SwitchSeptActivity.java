/*
 * Shows the follow modes for a switch accessory and forwards the chosen one. resetData groups the
 * current device's security accessories by a normalised type code. It then builds a description
 * row, fixed follow options and one section per sensor group, and each option row carries a follow
 * key and title. onItemClick sends the cancel command directly. For any other key it passes the
 * key, the hub and sensor ids and the names to SwitchSendActivity, which builds and sends the
 * command. getFollowTitleBySType supplies the title stored on sensor rows.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwitchSeptActivity extends BaseListActivity {

    /**
     * Accessories grouped by normalised two-character type code; because this is a HashMap,
     * sections appear in hash iteration order, not in discovery order.
     */
    private HashMap<String, ArrayList> sensorMap;
    private Bundle bundle;
    private String id;
    private String dinID;
    private String switchname;
    private ArrayList<Map<String, Object>> accessorySecurityList;
    /**
     * Both the row-map key and the extra name for the follow key; SwitchSendActivity reads the
     * same literal "followkey".
     */
    public static final String FOLLOWKEY = "followkey";

    @Override
    public void resetData() {
        bundle = getIntent().getExtras();
        id = bundle.getString("accessory_id");
        dinID = bundle.getString("accessory_din_id");
        switchname = bundle.getString("switchname");

        // Accessories come from the current device's cached map under "security_accessory"; a null
        // or empty list leaves sensorMap empty, so no sensor sections are shown.
        Map<String, Object> cMap = DeviceUtils.getCurrentDeviceMap(new DataCache(SwitchSeptActivity.this));
        accessorySecurityList = (ArrayList) cMap.get("security_accessory");

        sensorMap = new HashMap<String, ArrayList>();
        if (null != accessorySecurityList && accessorySecurityList.size() > 0) {
            int size = accessorySecurityList.size();
            Log.i("123", "accessorySecurityList.size = " + size);
            for (int i = 0; i < size; i++) {
                Map<String, Object> accessory = accessorySecurityList.get(i);
                String sensorDinID = (String) accessory.get("accessory_din_id");
                Log.i("123", "dinID = " + sensorDinID);
                // The raw type code is the characters at indexes 1 and 2 of the accessory's din
                // id.
                String sensorcode = sensorDinID.substring(1, 3);
                Log.i("123", "sType = " + sensorcode);
                // Some raw codes are folded into another code so they share its section and follow
                // key: "50" and "19" become "0B", "5C" becomes "09", "CC" becomes "06" and "5F"
                // becomes "0E". Every other code is kept as it is.
                if (sensorcode.equals("50")) {
                    sensorcode = "0B";
                } else if (sensorcode.equals("19")) {
                    sensorcode = "0B";
                } else if (sensorcode.equals("5C")) {
                    sensorcode = "09";
                } else if (sensorcode.equals("CC")) {
                    sensorcode = "06";
                } else if (sensorcode.equals("5F")) {
                    sensorcode = "0E";
                }

                // Adds the accessory to its group's list, creating the list on the first accessory
                // of that code.
                if (sensorMap.get(sensorcode) != null) {
                    ArrayList list = sensorMap.get(sensorcode);
                    list.add(accessory);
                } else {
                    ArrayList sensorList = new ArrayList();
                    sensorList.add(accessory);
                    sensorMap.put(sensorcode, sensorList);
                }
            }
        }

        // Rows are built only once; if datas is already set, the grouping above is still redone
        // but the rows are not rebuilt.
        if (datas == null) {
            datas = Lists.newArrayList();

            Map under_line = Maps.newHashMap();
            under_line.put("view", R.layout.under_line);

            // Two divider styles: the full-width one closes a group and the left-margin one
            // separates rows inside it.
            Map left_margin_under_line = Maps.newHashMap();
            left_margin_under_line.put("view", R.layout.left_margin_under_line);

            Map textview2 = Maps.newHashMap();
            textview2.put("view", R.layout.textview3_cell);
            textview2.put("text", Translator.translate("Follow Schema Desscription1"));
            datas.add(textview2);

            datas.add(under_line);

            // Each fixed option stores its follow key and title; ",1" is handled here in
            // onItemClick, and every other key is forwarded.
            Map cancel = Maps.newHashMap();
            cancel.put("text", Translator.translate("Cancel Follow"));
            cancel.put("view", R.layout.arrow_cell);
            cancel.put("action", "onItemClick");
            cancel.put(FOLLOWKEY, ",1");
            cancel.put("KEY_FOLLOW_TITLE", Translator.translate("Follow Schema Desscription : Cancel Follow"));
            datas.add(cancel);
            datas.add(left_margin_under_line);

            Map alarm = Maps.newHashMap();
            alarm.put("text", Translator.translate("Follow Alarm"));
            alarm.put("view", R.layout.arrow_cell);
            alarm.put("action", "onItemClick");
            alarm.put(FOLLOWKEY, ",2");
            alarm.put("KEY_FOLLOW_TITLE", Translator.translate("Follow Schema Desscription : Follow Alarm"));
            datas.add(alarm);
            datas.add(left_margin_under_line);

            Map losePower = Maps.newHashMap();
            losePower.put("text", Translator.translate("Lose Power"));
            losePower.put("view", R.layout.arrow_cell);
            losePower.put("action", "onItemClick");
            losePower.put(FOLLOWKEY, ",4,1");
            losePower.put("KEY_FOLLOW_TITLE", Translator.translate("Follow Schema Desscription : Lose Power"));
            datas.add(losePower);
            datas.add(left_margin_under_line);

            Map recovery = Maps.newHashMap();
            recovery.put("text", Translator.translate("Power Recovery"));
            recovery.put("view", R.layout.arrow_cell);
            recovery.put("action", "onItemClick");
            recovery.put(FOLLOWKEY, ",4,2");
            recovery.put("KEY_FOLLOW_TITLE", Translator.translate("Follow Schema Desscription : Power Recovery"));
            datas.add(recovery);
            datas.add(left_margin_under_line);

            Map temp = Maps.newHashMap();
            temp.put("text", Translator.translate("Low Temperature"));
            temp.put("view", R.layout.arrow_cell);
            temp.put("action", "onItemClick");
            temp.put(FOLLOWKEY, ",4,3");
            temp.put("KEY_FOLLOW_TITLE", Translator.translate("Follow Schema Desscription : Low Temperature"));
            datas.add(temp);
            datas.add(left_margin_under_line);

            Map temperature = Maps.newHashMap();
            temperature.put("text", Translator.translate("High Temperature"));
            temperature.put("view", R.layout.arrow_cell);
            temperature.put("action", "onItemClick");
            temperature.put(FOLLOWKEY, ",4,4");
            temperature.put("KEY_FOLLOW_TITLE", Translator.translate("Follow Schema Desscription : High Temperature"));
            datas.add(temperature);
            datas.add(left_margin_under_line);

            Map temperatureRecovery = Maps.newHashMap();
            temperatureRecovery.put("text", Translator.translate("Temperature Recovery"));
            temperatureRecovery.put("view", R.layout.arrow_cell);
            temperatureRecovery.put("action", "onItemClick");
            temperatureRecovery.put(FOLLOWKEY, ",4,5");
            temperatureRecovery.put("KEY_FOLLOW_TITLE", Translator.translate("Follow Schema Desscription : Temperature Recovery"));
            datas.add(temperatureRecovery);
            datas.add(under_line);

            // Each group gets a header naming its type, followed by one row per accessory.
            for (Map.Entry<String, ArrayList> entry : sensorMap.entrySet()) {
                String key = entry.getKey();
                ArrayList list = entry.getValue();

                Map textview = Maps.newHashMap();
                textview.put("view", R.layout.textview_cell);
                textview.put("text", DeviceUtils.getDeviceTypeName(key));
                datas.add(textview);
                datas.add(under_line);

                for (int i = 0; i < list.size(); i++) {
                    Map accessory = (Map) list.get(i);
                    Map sensorCell = Maps.newHashMap();
                    sensorCell.put("text", accessory.get("accessory_name"));
                    sensorCell.put("view", R.layout.arrow_cell);
                    sensorCell.put("action", "onItemClick");
                    sensorCell.put("accessory_din_id", accessory.get("accessory_din_id"));
                    // The position of the accessory within its own group, starting at 0.
                    sensorCell.put("index", i);
                    sensorCell.put("KEY_FOLLOW_TITLE", getFollowTitleBySType(key));

                    // The follow key depends on the group: "0E" gives ",4,6", "0B" gives ",4,8"
                    // and every other code gives ",4,10". All three end in a number ≥ 6, so
                    // SwitchSendActivity appends the sensor id, but it adds checkable rows only
                    // for the first two.
                    if (key.equals("0E")) {
                        sensorCell.put(FOLLOWKEY, ",4,6");
                    } else if (key.equals("0B")) {
                        sensorCell.put(FOLLOWKEY, ",4,8");
                    } else {
                        sensorCell.put(FOLLOWKEY, ",4,10");
                    }

                    datas.add(sensorCell);
                    // The last accessory of a group gets the full-width divider, and the others
                    // get the left-margin one.
                    if (i == (list.size() - 1)) {
                        datas.add(under_line);
                    } else {
                        datas.add(left_margin_under_line);
                    }
                }
            }
        }

        resetListViewLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Bundle bundle = new Bundle();
        Map<String, Object> map = datas.get(position);
        String followkey = (String) map.get(FOLLOWKEY);

        // Rows without a follow key (description, headers, dividers) do nothing more.
        if (null == followkey)
            return;

        if (",1".equals(followkey)) {
            // This builds the same command SwitchSendActivity would for key ",1" with modecode
            // ",0000": dinID chars 1–10 + ",1,0,2" + ",0000" + ",1".
            String cmd = "AISW=" + dinID.substring(1, 11) + ",1,0,2,0000,1";
            Log.i("123", "cmd = " + cmd);
            if (cmd != null) {
                new CommandSender().setContext(SwitchSeptActivity.this).setCommand(cmd)
                        .setTitle(Translator.translate("CMD Set SMS Forward")).setShowProgress(true)
                        .send();
            }
            onPrePageEvent();
        } else {
            bundle.putString(FOLLOWKEY, followkey);
            // Sensor rows also pass their din id and their displayed text, which is the accessory
            // name, as the sensor name.
            if (map.get("accessory_din_id") != null) {
                bundle.putString("sensorDinID", (String) map.get("accessory_din_id"));
                bundle.putString("sensorName", (String) map.get("text"));
            }
            bundle.putString("dinID", dinID);
            if (switchname != null) {
                bundle.putString("switchname", switchname);
            }
            bundle.putString("KEY_FOLLOW_TITLE", (String) map.get("KEY_FOLLOW_TITLE"));
            pushViewController(SwitchSendActivity.class, bundle, true);
        }
    }

    /**
     * Rebuilds a fixed table on every call and looks up the normalised type code; codes not listed
     * return null.
     */
    public String getFollowTitleBySType(String key) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("13", "");
        map.put("14", "");
        map.put("15", "");
        map.put("17", "");
        map.put("19", "");
        map.put("1B", "");
        map.put("1F", "");
        map.put("0B", "");
        map.put("09", "");
        map.put("0A", "");
        map.put("05", "");
        map.put("02", "");
        map.put("08", "");
        map.put("01", "");
        map.put("04", "");
        map.put("07", "");
        map.put("30", "");
        map.put("0D", "");
        map.put("0E", "");
        map.put("5F", "");
        map.put("50", "");
        map.put("5C", "");
        map.put("06", "");
        map.put("CC", "");
        map.put("31", "");
        map.put("32", "");
        map.put("33", "");
        return map.get(key);
    }

}
