/*
 * Builds the settings screen as a list of maps, each naming a row layout under "view" plus
 * optional text, switch state and an "action" or "switch_action" method name, which the base list
 * activity renders. Switch rows go through switchOnClick, which asks for confirmation and then
 * finds the named one-boolean method of this class by reflection and calls it with the toggle's
 * state. The SMS receipt flag lives in the current device map kept in DataCache: getSMSReceipt
 * reads it when rows are built, and smsReceipt sends the device command and then writes the new
 * value back through setSMSReceipt.
 */
package dradazo.itaffy.me.dradazo.gui;

import dradazo.itaffy.me.dradazo.gui.setting.ChangeLocalPasswordActivity;
import dradazo.itaffy.me.dradazo.step.Step1Activity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.Map;

public class SettingActivity extends BaseListActivity {
    @Override
    public void onPrePageEvent() {

        dismissViewController(true);
    }

    @Override
    public void resetData(){

        // listview 的 数据源
        if (datas == null){
            datas = Lists.newArrayList();
        }else{
            datas.clear();
        }

        // One map instance is added as several separator rows, so any change to it would show on
        // every separator that shares it.
        Map<String,Object> under_line = Maps.newHashMap(); // 下划线
        under_line.put("view", R.layout.under_line);

        Map<String,Object> left_margin_under_line = Maps.newHashMap(); // 左边缩进的下划线
        left_margin_under_line.put("view", R.layout.left_margin_under_line);

        // 设备管理
        {
            Map<String,Object> system_settings_title = Maps.newHashMap();
            system_settings_title.put("text", Translator.translate("System Settings"));
            system_settings_title.put("view", R.layout.textview_cell);
            datas.add(system_settings_title);

            datas.add(under_line);

            Map<String,Object> manage_device_cell = Maps.newHashMap();
            manage_device_cell.put("text", Translator.translate("Device Manage"));
            manage_device_cell.put("view", R.layout.arrow_cell);
            // The "action" value is the name of a method declared below, here manageDevice.
            manage_device_cell.put("action", "manageDevice");
            datas.add(manage_device_cell);
        }

        datas.add(left_margin_under_line);

        {
            Map<String,Object> sms_receipt_cell = Maps.newHashMap();
            sms_receipt_cell.put("text", Translator.translate("SMS Receipt"));
            sms_receipt_cell.put("view", R.layout.switch_cell);
            // Comes from the stored device map and is true when no value has been saved yet.
            sms_receipt_cell.put("switch_on", getSMSReceipt());  // 状态
            // Must name a method of this class that takes exactly one boolean, because
            // switchOnClick resolves it with getDeclaredMethod(name, boolean.class).
            sms_receipt_cell.put("switch_action", "smsReceipt");
            datas.add(sms_receipt_cell);
        }
        datas.add(left_margin_under_line);

        {
            Map<String,Object> modify_pwd_cell = Maps.newHashMap();
            modify_pwd_cell.put("text", Translator.translate("Modify operation password"));
            modify_pwd_cell.put("view", R.layout.arrow_cell);
            modify_pwd_cell.put("action", "modifyPWD");  // 点击触发event的action ：key+action来控制
            datas.add(modify_pwd_cell);
        }

        datas.add(under_line);

        // Only a layout is set for this last row; no text is put into the map here.
        Map<String,Object> version_cell = Maps.newHashMap();
        version_cell.put("view", R.layout.textview_cell);
        datas.add(version_cell);

        resetListViewLayout();
    }

    @Override
    public void switchOnClick(View v,final int position){
        super.switchOnClick(v, position);
        // Yes passes the toggle's current checked state to the row's action, while No and Back
        // invert it, undoing the change the click already made.
        final ToggleButton toggle = (ToggleButton) v;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is looked up by position only when Yes is pressed, so it relies on datas
                // not being rebuilt while the dialog is open.
                Map switch_button = datas.get(position);
                String switch_action = (String)switch_button.get("switch_action");
                if (switch_action!=null){
                    try {

                        // For the SMS row this resolves "smsReceipt" to smsReceipt(boolean); a
                        // missing method or a failing call is only logged and the toggle keeps its
                        // new state.
                        Method mi = SettingActivity.this.getClass().getDeclaredMethod( switch_action,boolean.class );
                        try {
                            mi.invoke(SettingActivity.this, toggle.isChecked());
                        } catch (Exception e) {
                            Log.d("123", e.toString());
                        }
                    } catch (NoSuchMethodException e) {
                        Log.d("123", "NoSuchMethodException");
                    }
                }

            }
        });
        builder.setNegativeButton(Translator.translate("No"), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toggle.setChecked(!toggle.isChecked());
            }
        });

        final AlertDialog dialog = builder.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes every key, so Back is the only key that acts; it
                // dismisses the dialog and reverts the toggle like No.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    toggle.setChecked(!toggle.isChecked());
                }
                return true;
            }
        });

        // Blocks dismissal by outside touches, which would otherwise close the dialog without
        // running Yes, No or the Back handler that keeps the toggle in step.
        dialog.setCanceledOnTouchOutside(false);

        // The message view exists only after show(), so centring it has to happen after the dialog
        // is displayed.
        TextView message = dialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }


    public void manageDevice(){
        pushViewController(DeviceManageActivity.class, null, true);
        // Closes this screen once the device manager has been pushed.
        finish();
    }

    /**
     * Either answer marks the current device as not new and opens Step1Activity with a back button
     * and no demo button; Yes keeps the whole cached device map, No rebuilds it from id,
     * country_code, phone, pwd and name only, dropping any other keys such as sms_receipt.
     */
    public void initDevice(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Save Configuration?"));
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataCache dataCache = new DataCache(SettingActivity.this);
                Map<String,Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
                device.put("new_device",false);
                dataCache.putObject("KEY_CACHE_DEVICE", device);

                Bundle params = new Bundle();
                params.putBoolean("showBackButton", true);
                params.putString("showDemoButton","noShow");
                pushViewController(Step1Activity.class, params, true);
                finish();
            }
        });
        builder.setNegativeButton(Translator.translate("No"), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

                DataCache dataCache = new DataCache(SettingActivity.this);
                Map old_device = DeviceUtils.getCurrentDeviceMap(dataCache);

                Map new_device = Maps.newHashMap();
                new_device.put("id",old_device.get("id"));
                new_device.put("country_code",old_device.get("country_code"));
                new_device.put("phone",old_device.get("phone"));
                new_device.put("pwd",old_device.get("pwd"));
                new_device.put("name",old_device.get("name"));
                new_device.put("new_device",false);

                dataCache.putObject("KEY_CACHE_DEVICE", new_device);

                Bundle params = new Bundle();
                params.putBoolean("showBackButton", true);
                params.putString("showDemoButton","noShow");
                pushViewController(Step1Activity.class, params, true);
                finish();
            }
        });

        final AlertDialog dialog = builder.show();


        TextView message = dialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }


    // 短信返回
    // 840#：开启   841#：关闭
    public void smsReceipt(boolean on){
        String command = "";
        if (on){
            command = command+"840#";
        }else{
            command = command+"841#";
        }
        Log.i("123","cmd = "+command);

        // Shows a progress indicator and the result under a translated title while the command is
        // sent.
        new CommandSender()
                .setContext(this)
                .setCommand(command)
                .setShowProgress(true)
                .setTitle(Translator.translate("CMD SMS Receipt"))
                .setShowResult(true)
                .send();

        // The stored flag is written as soon as send() returns; no command result is checked here.
        setSMSReceipt(on);
    }


    // 修改APP操作密码

    public void modifyPWD(){

        pushViewController(ChangeLocalPasswordActivity.class, null, true);
    }


    public boolean getSMSReceipt(){
        // Defaults to on, so a device with no saved "sms_receipt" shows the switch enabled; a
        // saved value is cast straight to boolean.
        boolean smsReceipt = true;

        DataCache dataCache = new DataCache(SettingActivity.this);
        Map device = DeviceUtils.getCurrentDeviceMap(dataCache);
        if (device.containsKey("sms_receipt")){
            smsReceipt = (boolean)device.get("sms_receipt");
        }

        return smsReceipt;
    }

    /**
     * Loads the current device map, sets the flag and saves the whole map back through
     * DeviceUtils.
     */
    public void setSMSReceipt(boolean sms_receipt){
        DataCache dataCache = new DataCache(SettingActivity.this);
        Map device = DeviceUtils.getCurrentDeviceMap(dataCache);
        device.put("sms_receipt",sms_receipt);
        DeviceUtils.saveDevice(dataCache, device);
    }
}
