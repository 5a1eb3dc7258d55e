/*
 * Provides the settings screen that makes a switch accessory follow temperature. On first load it
 * reads the accessory out of the cached device map, keeping a nested rule map or building one with
 * defaults. It then fills a row list that getView turns into an enable toggle, a min/max range bar
 * and three ON/OFF choices. Edits change only the activity's fields, and each ON/OFF press
 * rebuilds the rows through a handler message. Saving, or switching the rule off, writes the rule
 * back to the cache and sends a command string built from the fields through CommandSender.
 */
package dradazo.itaffy.me.dradazo.gui.accessory.setting;

import dradazo.itaffy.me.dradazo.gui.accessory.ListAccessoryActivity;
import dradazo.itaffy.me.dradazo.gui.view.RangeSeekBar;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class SwitchTemperature extends ListAccessoryActivity {

    /**
     * Set from the "accessory_din_id" extra; commands use only its characters from index 1 through
     * 6, so it must have at least 7 characters.
     */
    private String dinID = "";
    private String name = "";
    /**
     * Position of the matched accessory in the "switch_accessory" list, so saving can overwrite
     * that same slot in a freshly loaded device map.
     */
    private int dbAccessoryIndex = 0;
    /**
     * Guards the one-time reading of extras and cache, so later resetData calls rebuild rows from
     * the fields as the user has edited them.
     */
    private boolean isInit = true;

    /**
     * Celsius thresholds kept as strings; the defaults equal the range bar's bounds, and getView
     * parses them with Integer.valueOf, so they must stay whole numbers.
     */
    String minValue = "-20";
    String maxValue = "60";
    TextView c_minValue;
    TextView f_minValue;
    TextView c_maxValue;
    TextView f_maxValue;
    TextView minText;
    TextView maxText;
    /**
     * 1 while the rule is switched on, 0 while it is off; it comes from the cached value and is
     * changed by the toggle row.
     */
    int enable = 0;
    /**
     * One state per trigger, with index 0 for over max, 1 for below min and 2 for return to
     * normal: 0 is neither, 1 is ON and 2 is OFF.
     */
    int[] values = {0,0,0};

    Map<String,Object> dbAccessory;
    /**
     * Nested rule map stored under "switch_follow_temperature" in the accessory; it is created
     * with defaults when the accessory has none.
     */
    Map<String,Object> temperature;

    @Override
    public void resetData() {
        super.resetData();
        // Runs only on the first call, when the nav buttons are relabelled and the stored state is
        // loaded.
        if (isInit) {

            dbf.singleBut.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_nav_singlemode_nor), null, null, null);
            dbf.singleBut.setText(Translator.translate("Follow Temperature"));
            dbf.nextBut.setCompoundDrawables(null, null, null, null);
            dbf.nextBut.setText(Translator.translate("Save"));

            Bundle bundle = getIntent().getExtras();
            dinID = bundle.getString("accessory_din_id");
            name = bundle.getString("accessory_name");

            DataCache cache = new DataCache(this);
            Map<String, Object> deviceMap = DeviceUtils.getCurrentDeviceMap(cache);
            ArrayList accessories = (ArrayList) deviceMap.get("switch_accessory");

            // Scans every accessory rather than stopping at the first match, so a repeated id
            // leaves the last match in dbAccessory and dbAccessoryIndex.
            for (int i = 0; i < accessories.size(); i++) {
                if (dinID.equals(((Map<String,Object>)accessories.get(i)).get("accessory_din_id"))) {
                    dbAccessory = (Map<String,Object>)accessories.get(i);
                    dbAccessoryIndex = i;

                    if (dbAccessory.get("switch_follow_temperature") == null) {
                        temperature = Maps.newHashMap();
                        temperature.put("switch_follow_temperature_on",0);
                        temperature.put("switch_follow_temperature_min",minValue);
                        temperature.put("switch_follow_temperature_max",maxValue);
                        temperature.put("switch_follow_temperature_below_min",0);
                        temperature.put("switch_follow_temperature_over_max",0);
                        temperature.put("switch_follow_temperature_return_normal",0);
                    } else {
                        temperature = (Map<String,Object>)dbAccessory.get("switch_follow_temperature");
                        // Numbers read through getDouble are cast to int, so a stored 1.0 becomes
                        // 1, and keys that are absent fall back to the defaults given here.
                        enable  = (int)DensityUtil.getDouble(temperature,"switch_follow_temperature_on",0);
                        minValue = DensityUtil.getString(temperature,"switch_follow_temperature_min","-20");
                        maxValue = DensityUtil.getString(temperature,"switch_follow_temperature_max","60");
                        values[0] = (int)DensityUtil.getDouble(temperature,"switch_follow_temperature_over_max",0);
                        values[1] = (int)DensityUtil.getDouble(temperature,"switch_follow_temperature_below_min",0);
                        values[2] = (int)DensityUtil.getDouble(temperature,"switch_follow_temperature_return_normal",0);
                    }

                }
            }

            isInit = false;
        }

        // One divider map instance is added after every row, so all divider entries share the same
        // object.
        Map<String,Object> underLine = Maps.newHashMap();
        underLine.put("view",R.layout.under_line);

        Map<String,Object> data;
        data = Maps.newHashMap();
        data.put("text",Translator.translate("Enable"));
        data.put("view",R.layout.switch_cell);
        // Only the enable row carries "switch_on"; getView relies on this key being absent to skip
        // the toggle code for the other rows.
        data.put("switch_on",enable);
        datas.add(data);
        datas.add(underLine);

        data = Maps.newHashMap();
        data.put("view",R.layout.temperature_cell);
        datas.add(data);
        datas.add(underLine);

        data = Maps.newHashMap();
        data.put("text",Translator.translate("When Over Max"));
        data.put("view",R.layout.textview_left_cell);
        datas.add(data);
        datas.add(underLine);

        data = Maps.newHashMap();
        data.put("text",Translator.translate("When Trigger"));
        // The "index" key ties this ON/OFF row to values[0]; the rows below use 1 and 2 in the
        // same way.
        data.put("index",0);
        data.put("view",R.layout.switch_btn_cell2);
        datas.add(data);
        datas.add(underLine);

        data = Maps.newHashMap();
        data.put("text",Translator.translate("When Below Min"));
        data.put("view",R.layout.textview_left_cell);
        datas.add(data);
        datas.add(underLine);

        data = Maps.newHashMap();
        data.put("text",Translator.translate("When Trigger"));
        data.put("index",1);
        data.put("view",R.layout.switch_btn_cell2);
        datas.add(data);
        datas.add(underLine);

        data = Maps.newHashMap();
        data.put("text",Translator.translate("Return To Normal"));
        data.put("view",R.layout.textview_left_cell);
        datas.add(data);
        datas.add(underLine);

        data = Maps.newHashMap();
        data.put("text",Translator.translate("When Trigger"));
        data.put("index",2);
        data.put("view",R.layout.switch_btn_cell2);
        datas.add(data);
        datas.add(underLine);

        resetListViewLayout();

    }

    @Override
    public void onItemLongClick(int position) {
    }

    @Override
    public void onNextPageEvent() {

        // Alert dialog confirm
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Saves and sends only when the user confirms; choosing No leaves cache and device
        // untouched.
        builder.setMessage(Translator.translate("Send commands"));
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                temperature.put("switch_follow_temperature_on",enable);
                temperature.put("switch_follow_temperature_over_max",values[0]);
                temperature.put("switch_follow_temperature_below_min",values[1]);
                temperature.put("switch_follow_temperature_return_normal",values[2]);
                // The thresholds are stored from the Celsius labels, which the range bar listener
                // keeps equal to minValue and maxValue.
                temperature.put("switch_follow_temperature_min",c_minValue.getText().toString());
                temperature.put("switch_follow_temperature_max",c_maxValue.getText().toString());

                dbAccessory.put("switch_follow_temperature",temperature);
                DataCache cache = new DataCache(SwitchTemperature.this);
                // The device map is loaded again and the edited accessory is put back at its old
                // index before the whole device is saved.
                Map<String, Object> deviceMap = DeviceUtils.getCurrentDeviceMap(cache);
                ArrayList accessories = (ArrayList) deviceMap.get("switch_accessory");
                accessories.set(dbAccessoryIndex,dbAccessory);
                deviceMap.put("switch_accessory",accessories);
                DeviceUtils.saveDevice(cache, deviceMap);

                String cmd = "";
                // The full rule command is sent only when enabled; with enable at 0 the screen
                // still saves and closes but sends nothing from here.
                if (enable==1) {

                    String tmpCmd = "AISW=";
                    tmpCmd += dinID.substring(1, 7) + ",";
                    tmpCmd += "3,1,";
                    // The three states are joined as single digits, so values {1,2,0} give "120".
                    tmpCmd += "" + values[0] + values[1] + values[2] + ",";
                    // Each threshold becomes a sign digit (0 for negative, 1 otherwise) followed
                    // by its magnitude padded to two digits. Tracing max "35", min "-5", values
                    // {1,2,0} gives "AISW=" + dinID chars 1 to 6 + ",3,1,120,135,005".
                    if ("-".equals(maxValue.substring(0, 1))) {    // special process for negative number
                        tmpCmd += "0";
                        if (maxValue.substring(1).length() < 2)
                            tmpCmd += "0" + maxValue.substring(1) + ",";
                        else
                            tmpCmd += maxValue.substring(1) + ",";
                    } else {
                        tmpCmd += "1";
                        if (maxValue.length() < 2)
                            tmpCmd += "0" + maxValue + ",";
                        else
                            tmpCmd += maxValue + ",";
                    }
                    if ("-".equals(minValue.substring(0, 1))) {    // special process for negative number
                        tmpCmd += "0";
                        if (minValue.substring(1).length() < 2)
                            tmpCmd += "0" + minValue.substring(1);
                        else
                            tmpCmd += minValue.substring(1);
                    } else {
                        tmpCmd += "1";
                        if (minValue.length() < 2)
                            tmpCmd += "0" + minValue;
                        else
                            tmpCmd += minValue;
                    }
                    cmd = tmpCmd;
                    Log.i("123", "st - cmd = " + cmd);

                    if (!"".equals(cmd)) {
                        String title = Translator.translate("CMD Modify Accessory");
                        new CommandSender().setContext(SwitchTemperature.this).setCommand(cmd).setShowResult(true).setTitle(title).setCancelable(false).send();
                    }
                }
                // Closes the screen whether or not a command was sent.
                popViewController(true);
            }
        });
        builder.setNegativeButton(Translator.translate("No"), null);
        final AlertDialog dialog = builder.show();
        // The message view exists only once the dialog is shown, so centering it must come after
        // builder.show().
        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        return;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        Map<String,Object> data = (Map<String,Object>)getItem(position);

        // None of the rows built in resetData set "action_name", so for this screen's rows the
        // click does nothing.
        if (data.containsKey("action_name")) {

            String methodName = (String)data.get("action_name");

            try {

                // getMethod finds only public methods taking a single Map; the invoked method gets
                // the clicked position under "POSITION", and any failure is only logged.
                Method method = getClass().getMethod(methodName, Map.class);

                try {
                    Map<String,Object> param = Maps.newHashMap();
                    param.put("POSITION",position);
                    method.invoke(this,param);
                } catch(Exception ex) {
                    Log.d("123","method invoke fail.");
                }

            } catch (NoSuchMethodException me) {
                Log.d("123","NoSuchMethodException");
            }
        }
    }

    @Override
    public View getView(int position) {

        // Each row is inflated fresh from the layout id in its "view" key; a row without a valid
        // id yields null.
        if (datas == null) return null;

        Map<String, Object> data = (Map<String,Object>)getItem(position);

        LayoutInflater inflater = LayoutInflater.from(this);

        View view = null;
        try {
            int viewId = (Integer)data.get("view");
            view = inflater.inflate(viewId, null);
        } catch (Exception e) {
            return view;
        }

        // Every widget block sits in its own try/catch, so a layout lacking a widget, or a row
        // lacking the key, just skips that block through the caught exception.
        try {
            ImageView imageView = (ImageView) view.findViewById(R.id.cellIcon);
            if (imageView != null) {
                if (data.get("icon") != null) {
                    int iconId = (Integer) data.get("icon");
                    imageView.setImageDrawable(getResources().getDrawable(iconId));
                } else {
                    view.findViewById(R.id.cellIcon).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }

        try {
            TextView cellText = (TextView) view.findViewById(R.id.cellText);
            if (cellText != null) {
                String text = (String) data.get("text");
                if (text != null) {
                    cellText.setText(text);
                } else {
                    ((ViewGroup) view).setMinimumHeight(DensityUtil.dpToPx(this, 10));
                }
            }
        } catch (Exception e) {

        }

        try {
            final ToggleButton switchCell = (ToggleButton) view.findViewById(R.id.cellSwitch);
            // Unboxing fails for rows without "switch_on", which sends those rows to the empty
            // catch below.
            if ((Integer)data.get("switch_on")==1) {
                switchCell.setChecked(true);
            } else {
                switchCell.setChecked(false);
            }
            switchCell.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching on only sets the flag, which the Save button sends later;
                    // switching off asks to confirm and then saves and sends at once.
                    if (switchCell.isChecked()) {
                        enable=1;
                    } else {
                        enable=0;

                        // Alert dialog confirm
                        AlertDialog.Builder builder = new AlertDialog.Builder(SwitchTemperature.this);
                        builder.setMessage(Translator.translate("Send commands"));
                        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                temperature.put("switch_follow_temperature_on",enable);
                                temperature.put("switch_follow_temperature_over_max",values[0]);
                                temperature.put("switch_follow_temperature_below_min",values[1]);
                                temperature.put("switch_follow_temperature_return_normal",values[2]);
                                temperature.put("switch_follow_temperature_min",c_minValue.getText().toString());
                                temperature.put("switch_follow_temperature_max",c_maxValue.getText().toString());

                                dbAccessory.put("switch_follow_temperature",temperature);
                                DataCache cache = new DataCache(SwitchTemperature.this);
                                Map<String, Object> deviceMap = DeviceUtils.getCurrentDeviceMap(cache);
                                ArrayList accessories = (ArrayList) deviceMap.get("switch_accessory");
                                accessories.set(dbAccessoryIndex,dbAccessory);
                                deviceMap.put("switch_accessory",accessories);
                                DeviceUtils.saveDevice(cache, deviceMap);

                                String cmd = "";
                                String tmpCmd = "AISW=";
                                // The off command carries only the id characters and the fixed
                                // ",3,0" suffix, without thresholds or trigger states.
                                tmpCmd += dinID.substring(1,7);
                                tmpCmd += ",3,0";
                                cmd = tmpCmd;

                                if (!"".equals(cmd)) {
                                    String title = Translator.translate("CMD Modify Accessory");
                                    new CommandSender().setContext(SwitchTemperature.this).setCommand(cmd).setShowResult(true).setTitle(title).setCancelable(false).send();
                                }
                                popViewController(true);
                            }
                        });
                        builder.setNegativeButton(Translator.translate("No"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Re-checking fires this listener again with the button checked,
                                // which sets enable back to 1.
                                switchCell.setChecked(true); // not sent: the rule stays on
                            }
                        });
                        final AlertDialog dialog = builder.show();
                        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                        messageText.setGravity(Gravity.CENTER);
                    }
                }
            });
        } catch (Exception e) {

        }

        try {
            Button but_on = (Button) view.findViewById(R.id.cellBtnOn);
            Button but_off = (Button) view.findViewById(R.id.cellBtnOff);
            // Rows without "index" fail to unbox here and skip the ON/OFF setup.
            final int index = (Integer)data.get("index");

            but_on.setText(Translator.translate("ON"));
            but_off.setText(Translator.translate("OFF"));

            // State 0 draws both buttons plain, 1 highlights ON, and 2 highlights OFF; with state
            // 0 the text colours are not set here.
            if (values[index]==0) {
                but_on.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on),null, null, null);
                but_off.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off),null, null, null);
            } else if (values[index]==1) {
                but_on.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on_hl), null, null, null);
                but_on.setTextColor(Color.rgb(73, 140, 217));
                but_off.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off), null, null, null);
                but_off.setTextColor(Color.BLACK);
            } else if (values[index]==2){
                but_off.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off_hl), null, null, null);
                but_off.setTextColor(Color.rgb(73, 140, 217));
                but_on.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on), null, null, null);
                but_on.setTextColor(Color.BLACK);
            }

            but_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonOnOnClick(index);
                }
            });

            but_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonOffOnClick(index);
                }
            });
        } catch (Exception e) {

        }
        try {
            LinearLayout seekBar = (LinearLayout) view.findViewById(R.id.range_seek_bar);
            // Only the temperature row has this container; its label fields are reassigned on
            // every inflate, so they always point at the most recently built row.
            if (seekBar!=null) {
                minText = (TextView) view.findViewById(R.id.temperature_min_text);
                minText.setText(Translator.translate("Min:"));

                maxText = (TextView) view.findViewById(R.id.temperature_max_text);
                maxText.setText(Translator.translate("Max:"));

                c_minValue = (TextView) view.findViewById(R.id.temperature_min_c_value);
                c_minValue.setText(minValue);

                f_minValue = (TextView) view.findViewById(R.id.temperature_min_f_value);
                // Fahrenheit labels are derived from the Celsius strings, so -20 shows as -4 and
                // 60 as 140.
                int f = c2f(Integer.valueOf(minValue));
                f_minValue.setText(String.valueOf(f));

                c_maxValue = (TextView) view.findViewById(R.id.temperature_max_c_value);
                c_maxValue.setText(maxValue);

                f_maxValue = (TextView) view.findViewById(R.id.temperature_max_f_value);
                int f2 = c2f(Integer.valueOf(maxValue));
                f_maxValue.setText(String.valueOf(f2));

                // create RangeSeekBar as Integer range between -20 and 60
                RangeSeekBar rangeSeekBar = new RangeSeekBar<Integer>(-20,60,this);
                rangeSeekBar.setSelectedMinValue(Integer.valueOf(minValue));
                rangeSeekBar.setSelectedMaxValue(Integer.valueOf(maxValue));
                // With notify-while-dragging on, the fields and all four labels follow the thumbs
                // live rather than only when the thumbs are released.
                rangeSeekBar.setNotifyWhileDragging(true);

                // set listener
                rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer selectedMin, Integer selectedMax) {
                        minValue = selectedMin.toString();
                        maxValue = selectedMax.toString();

                        c_minValue.setText(minValue);
                        f_minValue.setText(String.valueOf(c2f(selectedMin)));
                        c_maxValue.setText(maxValue);
                        f_maxValue.setText(String.valueOf(c2f(selectedMax)));
                    }
                });

                // add RangeSeekBar to pre-defined layout
                seekBar.addView(rangeSeekBar);
            }

        } catch (Exception e) {

        }

        return view;
    }

    /**
     * Rebuilds the rows when a message arrives with the arg1 value that sendResetDataMessage sets;
     * any other arg1 is ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch( message.arg1 ) {
                case 16:
                    resetData();
                    break;
            }
        }
    };

    /**
     * Pressing ON again clears it to 0; from 0 or 2 it becomes 1. Either way the list is rebuilt
     * so the highlight matches.
     */
    public void buttonOnOnClick(int position) {
        if (values[position]==1) {
            values[position] = 0;
        } else {
            values[position] = 1;
        }

        sendResetDataMessage();
    }

    /**
     * Mirrors buttonOnOnClick with state 2: from 2 it returns to 0, otherwise it becomes 2.
     */
    public void buttonOffOnClick(int position) {
        if (values[position]==2) {
            values[position] = 0;
        } else {
            values[position] = 2;
        }

        sendResetDataMessage();
    }


    /**
     * Posts the rebuild to the handler rather than calling resetData inside the click listener.
     */
    public void sendResetDataMessage() {
        Message message = Message.obtain();
        message.arg1 = 16;
        myHandler.sendMessage(message);
    }

    /**
     * Converts Celsius to Fahrenheit as c × 1.8 + 32, rounded to the nearest int; for example 25
     * gives 45 + 32 = 77.
     */
    private int c2f(int c) {
        return Math.round((float) (c * 1.8 + 32));
    }
}
