/*
 * Lets the user choose how one smart switch accessory follows an alarm, then sends that choice to
 * the device as a command and stores it in the cached device data. resetData finds the accessory
 * by the DIN ID from the launching intent, parses its "switch_follow_alarm" value into value and
 * keeps a copy in backValue. getView builds the rows and records the ON/OFF buttons in btnMap; a
 * tap runs setValue and then setBtnImage for the tapped row. Save, or leaving with a changed value
 * and confirming, runs sendSMSAndSave, which builds the command with getCode and writes the value
 * back.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.gui.accessory.ListAccessoryActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwitchAlarmActivity extends ListAccessoryActivity{

    ArrayList<Map<String, Object>> accessoryList;
    DataCache db;
    Map<String, Object> device;
    Map<String, Object> myAccessory;
    int myIndex;
    /**
     * Each row's buttons, keyed by row position plus "on" or "off", e.g. "2on"; getView fills it
     * and setBtnImage reads it.
     */
    private final HashMap<String, Button> btnMap = new HashMap<>();
    /**
     * Current choice: 0 means neither, 1 ON, 2 OFF. backValue holds the loaded value, which
     * backSave compares against.
     */
    private int value;
    private int backValue = 0;
    private String accessoryName = "" ;
    private String dinID = "";
    String dinSystemID = "";


    @Override
    public void resetData() {

        super.resetData();

        dbf.singleBut.setText(Translator.translate("Smart Switch"));
        dbf.nextBut.setText(Translator.translate("Save"));
        dbf.nextBut.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


        Intent in = getIntent();
        Bundle b = in.getExtras();
        try {
            dinID = b.getString("accessory_din_id");
            // The system ID is characters 1 to 10 of the ID, skipping the first; an ID shorter
            // than 11 characters throws here and leaves dinSystemID empty.
            dinSystemID = dinID.substring(1,11);
        }catch (Exception e){

        }

        db = new DataCache(this);
        device = DeviceUtils.getCurrentDeviceMap(db);
        accessoryList = (ArrayList<Map<String, Object>>) device.get("switch_accessory");

        if(accessoryList.size()>0){

            // There is no break, so if several entries share the ID the last one wins; with no
            // match myAccessory stays null.
            for(int i =0;i<accessoryList.size(); i++){
                Map<String, Object> accessory = accessoryList.get(i);
                if(dinID.equals(accessory.get("accessory_din_id"))){
                    myAccessory = accessory;
                    myIndex = i;

                    accessoryName = (String)accessory.get("accessory_name");
                    // The stored value is a string and is parsed to an int here. Both fields start
                    // equal, so backSave asks nothing until a tap changes value.
                    value = Integer.valueOf((String)accessory.get("switch_follow_alarm"));
                    backValue = Integer.valueOf((String)accessory.get("switch_follow_alarm"));

                }
            }
        }

        Map<String,Object> typeline = Maps.newHashMap();
        typeline.put("view", R.layout.under_line);

        Map<String,Object> line = Maps.newHashMap();
        line.put("view", R.layout.left_margin_under_line);


        // Rows in order: name, separator, Alarm, indented separator. If datas is empty after
        // super.resetData(), the Alarm row is at position 2, which is why "2" is repainted below.
        Map<String,Object> line2 = Maps.newHashMap();
        line2.put("view", R.layout.textview4_cell);
        line2.put("text", accessoryName);
        datas.add(line2);
        datas.add(typeline);

            Map<String,Object> alarm = Maps.newHashMap();
            alarm.put("text", Translator.translate("Alarm"));
            alarm.put("view", R.layout.switch_btn_sell);
            datas.add(alarm);
            datas.add(line);

        resetListViewLayout();

        // Paints the loaded value onto the Alarm row's buttons, which must already be in btnMap.
        setBtnImage("2");
    }




    @Override
    public View getView(int position) {
        if(datas == null )return null;
        Map<String, Object> m = (Map<String, Object>) getItem(position);

        LayoutInflater inflater = LayoutInflater.from(this);
        View item = null;

        try{

            item = inflater.inflate((Integer) m.get("view"), null);
        }catch (Exception e){

            return item;
        }


        try{
            ImageView icon = (ImageView) item.findViewById(R.id.cellIcon);
            if(icon != null){
                if(m.get("icon") != null){
                    int imgID = (Integer) m.get("icon");
                    icon.setImageDrawable(getResources().getDrawable(imgID));

                }else{

                    View v = item.findViewById(R.id.cellIcon);
                    v.setVisibility(View.GONE);

                }
            }
        }catch (Exception e){

        }


        try{
            TextView text = (TextView) item.findViewById(R.id.cellText);
            if(text != null){
                String name = (String)m.get("text");
                if(name != null){
                    text.setText(name);
                }else{
                    ((ViewGroup) item).setMinimumHeight(dradazo.itaffy.me.dradazo.util.DensityUtil.dpToPx(this, 10));
                }
            }



        }catch (Exception e){ }



        try {
            // Only the Alarm row's layout has these buttons. For other rows null is stored and the
            // next call throws into the empty catch, so those rows get no listeners.
            Button btnON = (Button) item.findViewById(R.id.cellBtnOn);
            Button btnOFF = (Button) item.findViewById(R.id.cellBtnOff);
            btnMap.put(position+"on", btnON);
            btnMap.put(position+"off",btnOFF);
            btnON.setText(Translator.translate("ON"));

            Drawable dw = this.getResources().getDrawable(R.drawable.but_cell_switch_on);
            btnON.setCompoundDrawablesWithIntrinsicBounds(dw,null,null,null);
            btnON.setTag(position);
            btnON.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the row position; its string form picks which row's buttons
                    // setBtnImage repaints.
                    String pos = view.getTag().toString();

                    setValue(1);
                    setBtnImage(pos);
                }
            });

            btnOFF.setText(Translator.translate("OFF"));
            dw = this.getResources().getDrawable(R.drawable.but_cell_switch_off);
            btnOFF.setCompoundDrawablesWithIntrinsicBounds(dw,null,null,null);
            btnOFF.setTag(position);
            btnOFF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pos = view.getTag().toString();
                    setValue(2);
                    setBtnImage(pos);
                }
            });
        }catch (Exception e){
        }

        return item;
    }

    /**
     * Tapping the value already chosen clears it to 0; any other tap selects it. Example: from
     * value 1, tapping ON gives 0 and tapping OFF gives 2.
     */
    public void setValue(int i){
        if(value == i){
            value = 0;
        }else{
            value = i;
        }
    }

    /**
     * Repaints one row. The chosen button gets the highlighted drawable and blue text, the other
     * gets the plain drawable and black text, and 0 shows both plain.
     */
    public void setBtnImage(String position){
        Log.i("123", "position = " + position);
        Button btnON = btnMap.get(position+"on");
        Button btnOFF = btnMap.get(position+"off");

        if(value == 0) {
            Drawable dw = this.getResources().getDrawable(R.drawable.but_cell_switch_on);
            btnON.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);
            btnON.setTextColor(Color.BLACK);
            dw = this.getResources().getDrawable(R.drawable.but_cell_switch_off);
            btnOFF.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);
            btnOFF.setTextColor(Color.BLACK);
        }else if(value == 2){
            Drawable dw = this.getResources().getDrawable(R.drawable.but_cell_switch_off_hl);
            btnOFF.setCompoundDrawablesWithIntrinsicBounds(dw,null,null,null);
            btnOFF.setTextColor(Color.rgb(0x49, 0x8c, 0xd9));

            dw = this.getResources().getDrawable(R.drawable.but_cell_switch_on);
            btnON.setCompoundDrawablesWithIntrinsicBounds(dw,null,null,null);
            btnON.setTextColor(Color.BLACK);
        }else if(value == 1){
            Drawable dw = this.getResources().getDrawable(R.drawable.but_cell_switch_on_hl);
            btnON.setCompoundDrawablesWithIntrinsicBounds(dw,null,null,null);
            btnON.setTextColor(Color.rgb(0x49, 0x8c, 0xd9));

            dw = this.getResources().getDrawable(R.drawable.but_cell_switch_off);
            btnOFF.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);
            btnOFF.setTextColor(Color.BLACK);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

    }

    /**
     * Save asks first. Only Yes sends, saves and closes; No just dismisses the dialog.
     */
    @Override
    public void onNextPageEvent( ) {
        Log.i("123","onNextPageEvent");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setNegativeButton(Translator.translate("No"), null);
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                sendSMSAndSave(); //发送短信，保存
                popViewController(true);
            }
        });

        Dialog dialog = builder.show();

        // Centres the message text; the view only exists once show() has built the dialog.
        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    @Override
    public void onPrePageEvent() {
        backSave();

    }


    /**
     * Back always goes through backSave; returning false without calling super reports the key as
     * not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backSave();
        }
        return false;
    }

    /**
     * Looks up the code by the string form of value: 0 gives "600", 2 gives "610" and 1 gives
     * "611". Unlike the arm and disarm codes, these have no leading asterisk.
     */
    private String getCode(){

        String key = "";
        HashMap<String,String> mapARM = new HashMap<>();
        mapARM.put("0","600");
        mapARM.put("2","610");
        mapARM.put("1","611");

        try{
            key = mapARM.get(""+value);
        }catch (Exception e){ key = "";}

        return key;
    }


    /**
     * Example: with system ID "0123456789" and value 1, the command is
     * "AISW=0123456789,1,0,1,611".
     */
    public void sendSMSAndSave(){
        String cmd = "AISW=" + dinSystemID +",1,0,1,"+getCode();
        Log.i("123", "cmd = " + cmd);
        //send SMS
        CommandSender cs = new CommandSender();
        cs.setContext(this)
                .setShowProgress(false)
                .setCommand(cmd)
                .setShowResult(true)
                .setTitle(Translator.translate("CMD Delete Switch"))
                .send();
        // The value is written back as a string, matching how resetData parses it. The entry goes
        // back at myIndex and the whole device map is saved.
        myAccessory.put("switch_follow_alarm", value + "");
        accessoryList.set(myIndex,myAccessory);
        device.put("switch_accessory",accessoryList);
        DeviceUtils.saveDevice(db, device);
        Log.i("123","save");
    }

    /**
     * With an unchanged value it closes at once. With a change, a dialog offers Yes to send, save
     * and close, or No to close and drop the edit.
     */
    public void backSave(){
        if(value != backValue) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Translator.translate("Save Setting?"));

            builder.setNegativeButton(Translator.translate("No"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    popViewController(true);
                }
            });

            builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    sendSMSAndSave(); //发送短信，保存
                    popViewController(true);
                }
            });

            Dialog dialog = builder.show();

            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        }else{
            popViewController(true);
        }
    }

}
