/*
 * Builds the device-management page of a paged main screen. It shows a list of accessory groups
 * with their counts. When the stored device password has six characters, it also shows
 * system-setting rows and two switch rows that send device commands. Rows are maps in the
 * inherited datas list: arrow rows carry an "action" naming a no-argument method here, and switch
 * rows carry a "switch_action" naming a boolean method that switchOnClick calls by reflection
 * after confirmation. Adding an accessory starts from onNextPageEvent, either through the camera
 * scanner, whose result returns as an EVENT_SCAN_SUCCESS event, or through an album picture
 * decoded on a worker thread and handed to mHandler. Both paths validate the id, check permission
 * and duplicates against the DataCache device map, then open EditAccessoryActivity with a bundle
 * of accessory fields; ids starting with "!" go through a server lookup in NewQRScan instead.
 */
package dradazo.itaffy.me.dradazo.fragment;

import dradazo.itaffy.me.dradazo.gui.TipsAlert;
import dradazo.itaffy.me.dradazo.gui.accessory.EditAccessoryActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.HDListIPCActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.ListIPCActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.ListRemoteActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.ListSecurityActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.ListSirenActivity;
import dradazo.itaffy.me.dradazo.gui.accessory.ListSwitchActivity;
import dradazo.itaffy.me.dradazo.gui.setting.AlarmClockActivity;
import dradazo.itaffy.me.dradazo.gui.setting.GeneralSettingActivity;
import dradazo.itaffy.me.dradazo.gui.setting.SetContactActivity;
import dradazo.itaffy.me.dradazo.gui.setting.TemperatureActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.Crypto;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;
import dradazo.itaffy.me.dradazo.util.ApiClient;
import dradazo.itaffy.me.dradazo.util.QRCodeScanner;
import dradazo.itaffy.me.dradazo.event.Event;
import config.AppConstants;
import com.keyparser.DeviceKeyParser;
import com.qrcode.QRCodeDecoder;
import com.qrcode.UriPathUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mining.app.zxing.capture.MipcaActivityCapture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageFragment extends MainBaseFragment {
    /**
     * Filesystem path of the picture chosen from the album. It is written on the main thread just
     * before the decoder thread starts, and that thread reads it.
     */
    private String photo_path;
    /**
     * Loading dialog for the server lookup in NewQRScan. It is created inside a runOnUiThread
     * block and dismissed by either Retrofit callback, so both callbacks expect it to be set by
     * the time a response arrives.
     */
    private ProgressDialog progressBar;


    /**
     * Returns a fragment with an empty arguments bundle; nothing in this class reads arguments, so
     * the bundle only makes getArguments() non-null.
     */
    public static ManageFragment newInstance() {
        ManageFragment fragment = new ManageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void resetUI() {
        // Hides the page-control strip and the previous button, and turns the next button into an
        // "Add" button with its icon on the right side; the 10dp right padding keeps that icon off
        // the edge.
        controlView.setVisibility(View.GONE);
        dbf.preBut.setVisibility(View.GONE);
        dbf.nextBut.setText(Translator.translate("Add"));
        dbf.nextBut.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.but_nav_adddevice_nor), null);
        int padding = DensityUtil.dpToPx(getActivity(), 10.0f);
        dbf.nextBut.setPadding(0, 0, padding, 0);
    }

    @Override
    public void resetData() {
        // Rebuilds the whole row list from the current device map. Missing setting groups are
        // first seeded with defaults and saved once, so the contact and alarm screens opened from
        // here find lists of the sizes their menus assume: six contacts and four alarms.
        dbf.singleBut.setText(Translator.translate("Device Setting"));
        DataCache cache = new DataCache(getActivity());
        Map map = DeviceUtils.getCurrentDeviceMap(cache);
        boolean update = false;
        // Six contact slots with every SMS flag off; setContact reads slots 0 to 5 by index, so
        // the count has to stay at six.
        if (map.get("emergency_contacts") == null) {
            //加入列表：紧急联系人、闹钟
            ArrayList<Map<String, Object>> contacts = com.google.common.collect.Lists.newArrayList();
            for (int i = 0; i < 6; i++) {
                // Each slot is a fresh map, so editing one contact later never changes another.
                Map<String, Object> contact = Maps.newHashMap();
                contact.put("emergency_contacts_sms", false);
                contact.put("emergency_contacts_arm_sms", false);
                contact.put("emergency_contacts_remote_sms", false);
                contacts.add(contact);
            }
            map.put("emergency_contacts", contacts);
            update = true;
        }
        if (map.get("alarm_clock_setting") == null) {
            // Four alarm slots, each off at "00:00" with mode "1"; setAlarm offers exactly four
            // entries, one per slot.
            ArrayList<Map<String, Object>> alarms = com.google.common.collect.Lists.newArrayList();
            for (int i = 0; i < 4; i++) {
                Map<String, Object> alarm = Maps.newHashMap();
                alarm.put("alarm_clock_on", false);
                alarm.put("alarm_clock_time", "00:00");
                alarm.put("alarm_clock_mode", "1");
                alarms.add(alarm);
            }
            map.put("alarm_clock_setting", alarms);
            update = true;
        }
        // 没有knock_over_sos项
        if (map.get("knock_over_sos") == null) {
            // Both switch keys are seeded together but keyed only on knock_over_sos, so
            // check_door_arm is added only when knock_over_sos is missing as well.
            map.put("knock_over_sos", false);
            map.put("check_door_arm", false);
            update = true;
        }
        // Saving only when something was seeded avoids rewriting the cache on every refresh.
        if (update == true) {
            DeviceUtils.saveDevice(cache, map);
        }
        // datas is inherited; clearing it in place instead of assigning a new list keeps the same
        // list instance for anything else holding it.
        if (datas == null) {
            datas = com.google.common.collect.Lists.newArrayList();
        } else {
            datas.clear();
        }
        // The two separator maps are single instances added many times over; changing one of them
        // changes every separator of that kind in the list.
        Map<String, Object> under_line = Maps.newHashMap();
        under_line.put("view", R.layout.under_line);
        Map<String, Object> left_margin_under_line = Maps.newHashMap();
        left_margin_under_line.put("view", R.layout.left_margin_under_line);
        // plugin manager
        Map<String, Object> pluginmanager_textview = Maps.newHashMap();
        pluginmanager_textview.put("text", Translator.translate("Plugin Manager"));
        pluginmanager_textview.put("view", R.layout.textview_cell);
        datas.add(pluginmanager_textview);
        datas.add(under_line);
        // 安防附件
        Map<String, Object> security_cell = Maps.newHashMap();
        // Each group's count is the size of the matching accessory list in the device map, or 0
        // when the key is absent. Three entries under security_accessory give "Accessory Security
        // (3)", with only the label passed through Translator. The same pattern repeats for the
        // remote, camera, HD camera, switch and siren lists. Each stored value has to be an
        // ArrayList for the cast to hold.
        ArrayList<Map<String, Object>> icons = (ArrayList<Map<String, Object>>) map.get("security_accessory");
        int count = 0;
        if (icons != null) {
            count = icons.size();
        }
        security_cell.put("text", Translator.translate("Accessory Security") + " (" + String.valueOf(count) + ")");
        security_cell.put("icon", R.drawable.icon_cell_security);
        security_cell.put("view", R.layout.arrow_cell);
        // The action string matches a public method name in this class, listSecurityAccessory
        // here; renaming either side breaks the link between the row and its handler.
        security_cell.put("action", "listSecurityAccessory");
        datas.add(security_cell);
        datas.add(left_margin_under_line);
        // 遥控器、键盘
        Map<String, Object> remote_cell = Maps.newHashMap();
        icons = (ArrayList<Map<String, Object>>) map.get("remote_accessory");
        count = 0;
        if (icons != null) {
            count = icons.size();
        }
        remote_cell.put("text", Translator.translate("RC/Keypad") + " (" + String.valueOf(count) + ")");
        remote_cell.put("icon", R.drawable.icon_cell_remote);
        remote_cell.put("view", R.layout.arrow_cell);
        remote_cell.put("action", "listRemote");
        datas.add(remote_cell);
        datas.add(left_margin_under_line);
        // IP Camera
        Map<String, Object> ipc_cell = Maps.newHashMap();
        icons = (ArrayList<Map<String, Object>>) map.get("camera_accessory");
        count = 0;
        if (icons != null) {
            count = icons.size();
        }
        ipc_cell.put("text", Translator.translate("IP Camera") + " (" + String.valueOf(count) + ")");
        ipc_cell.put("icon", R.drawable.icon_cell_camera);
        ipc_cell.put("view", R.layout.arrow_cell);
        ipc_cell.put("action", "listIPC");
        datas.add(ipc_cell);
        datas.add(left_margin_under_line);

        Map<String, Object> hdipc_cell = Maps.newHashMap();
        icons = (ArrayList<Map<String, Object>>) map.get("hd_camera_accessory");
        count = 0;
        if (icons != null) {
            count = icons.size();
        }
        // This label comes from a string resource that is then passed through Translator, instead
        // of from a literal key like the other rows.
        hdipc_cell.put("text", Translator.translate(getResources().getString(R.string.title_activity_xiaohei)) + " (" + String.valueOf(count) + ")");
        hdipc_cell.put("icon", R.drawable.icon_cell_camera);
        hdipc_cell.put("view", R.layout.arrow_cell);
        hdipc_cell.put("action", "listHDIPC");
        datas.add(hdipc_cell);
        datas.add(left_margin_under_line);
        // 智能开关
        Map<String, Object> switch_cell = Maps.newHashMap();
        icons = (ArrayList<Map<String, Object>>) map.get("switch_accessory");
        count = 0;
        if (icons != null) {
            count = icons.size();
        }
        switch_cell.put("text", Translator.translate("Smart Switch") + " (" + String.valueOf(count) + ")");
        switch_cell.put("icon", R.drawable.icon_cell_power);
        switch_cell.put("view", R.layout.arrow_cell);
        switch_cell.put("action", "listSwitch");
        datas.add(switch_cell);
        datas.add(left_margin_under_line);
        // 警号
        Map<String, Object> siren_cell = Maps.newHashMap();
        icons = (ArrayList<Map<String, Object>>) map.get("siren_accessory");
        count = 0;
        if (icons != null) {
            count = icons.size();
        }
        siren_cell.put("text", Translator.translate("Siren") + " (" + String.valueOf(count) + ")");
        siren_cell.put("icon", R.drawable.icon_cell_siren);
        siren_cell.put("view", R.layout.arrow_cell);
        siren_cell.put("action", "listSiren");
        datas.add(siren_cell);
        datas.add(under_line);
        // 密码为6位，显示系统设置
        String pwd = (String) map.get("pwd");
        // The system-setting block appears only for a six-character password. pageViewDS and the
        // scan permission check use the same length test, and a length of four limits which
        // accessory types may be added. pwd has to be present in the device map, since its length
        // is read directly.
        if (pwd.length() == 6) {
            // system setting
            Map<String, Object> system_textview = Maps.newHashMap();
            system_textview.put("text", Translator.translate("System Setting"));
            system_textview.put("view", R.layout.textview_cell);
            datas.add(system_textview);
            datas.add(under_line);
            // 紧急呼叫人
            Map<String, Object> contact_cell = Maps.newHashMap();
            contact_cell.put("text", Translator.translate("Emergency Contacts"));
            contact_cell.put("icon", R.drawable.icon_cell_contacts);
            contact_cell.put("view", R.layout.arrow_cell);
            contact_cell.put("action", "setContact");
            datas.add(contact_cell);
            datas.add(left_margin_under_line);
            // 定时闹钟
            Map<String, Object> clock_cell = Maps.newHashMap();
            clock_cell.put("text", Translator.translate("Alarm Clock Setting"));
            clock_cell.put("icon", R.drawable.icon_cell_clock);
            clock_cell.put("view", R.layout.arrow_cell);
            clock_cell.put("action", "setAlarm");
            datas.add(clock_cell);
            datas.add(left_margin_under_line);
            // Temperature Setting
            Map<String, Object> temperature_cell = Maps.newHashMap();
            temperature_cell.put("text", Translator.translate("Temperature Setting"));
            temperature_cell.put("icon", R.drawable.icon_cell_temperature);
            temperature_cell.put("view", R.layout.arrow_cell);
            temperature_cell.put("action", "setTemperature");
            datas.add(temperature_cell);
            datas.add(left_margin_under_line);
            // general setting
            Map<String, Object> general_cell = Maps.newHashMap();
            general_cell.put("text", Translator.translate("General Setting"));
            general_cell.put("icon", R.drawable.icon_cell_generalsetting);
            general_cell.put("view", R.layout.arrow_cell);
            general_cell.put("action", "setGeneral");
            datas.add(general_cell);
            datas.add(left_margin_under_line);
            // Knock over to SOS
            Map<String, Object> knocksos_cell = Maps.newHashMap();
            knocksos_cell.put("text", Translator.translate("Knock over to SOS"));
            knocksos_cell.put("icon", R.drawable.icon_cell_knocksos);
            knocksos_cell.put("view", R.layout.switch_cell);
            knocksos_cell.put("switch_action", "setKnockSOS");
            // switch_on is the value stored under knock_over_sos, which setKnockSOS updates after
            // each confirmed change; getView casts it to boolean when binding the toggle.
            knocksos_cell.put("switch_on", map.get("knock_over_sos"));
            datas.add(knocksos_cell);
            // The check-door row appears only when this build flag is set; without it, the knock
            // row is the last row of the system block.
            if (AppConstants.checkDoorSupported) {
                datas.add(left_margin_under_line);
                // Check door before ARM
                Map<String, Object> checkdoor_cell = Maps.newHashMap();
                checkdoor_cell.put("text", Translator.translate("Check door before ARM"));
                checkdoor_cell.put("icon", R.drawable.icon_cell_checkdoor);
                checkdoor_cell.put("view", R.layout.switch_cell);
                checkdoor_cell.put("switch_action", "setCheckDoor");
                try {
                    // This value is the one written by setCheckDoor. If the key was never stored
                    // it is null, and getView's boolean cast then fails inside its catch, leaving
                    // the toggle as inflated.
                    checkdoor_cell.put("switch_on", map.get("check_door_arm"));
                } catch (Exception e) {
                    checkdoor_cell.put("switch_on", false);
                }
                datas.add(checkdoor_cell);
            }
            datas.add(under_line);
        }
        // 把底下部分给容纳起来
        Map<String, Object> bottom_textview = Maps.newHashMap();
        // Row with a view but no text, added last as filler below the final group.
        bottom_textview.put("view", R.layout.textview_cell);
        datas.add(bottom_textview);
        // Called only after the list is complete, so the inherited layout step sees every row.
        resetListViewLayout();
    }

    // security accessory
    public void listSecurityAccessory() {
        // Each list method opens one accessory list screen with no arguments, passing true as
        // every other navigation call in this class does.
        mainActivity.pushViewController(ListSecurityActivity.class, null, true);
    }

    // remote accessory
    public void listRemote() {
        mainActivity.pushViewController(ListRemoteActivity.class, null, true);
    }

    // ipc accessory
    public void listIPC() {
        mainActivity.pushViewController(ListIPCActivity.class, null, true);
    }

    // hd ipc
    public void listHDIPC() {
        mainActivity.pushViewController(HDListIPCActivity.class, null, true);
    }

    // switch accessory
    public void listSwitch() {
        mainActivity.pushViewController(ListSwitchActivity.class, null, true);
    }

    // siren accessory
    public void listSiren() {
        mainActivity.pushViewController(ListSirenActivity.class, null, true);
    }

    // contact
    public void setContact() {
        // Menu labels start as numbered placeholders, one per contact slot, and any slot with a
        // saved phone shows that number instead. With a phone saved only in the second slot, the
        // menu reads "Edit Phone(1)", then that phone, then "Edit Phone(3)" through "Edit
        // Phone(6)".
        final String[] items = {Translator.translate("Edit Phone") + "(1)", Translator.translate("Edit Phone") + "(2)",
                Translator.translate("Edit Phone") + "(3)", Translator.translate("Edit Phone") + "(4)",
                Translator.translate("Edit Phone") + "(5)", Translator.translate("Edit Phone") + "(6)"};
        int i = items.length;
        DataCache cache = new DataCache(getActivity());
        Map setting_dev = DeviceUtils.getCurrentDeviceMap(cache);
        ArrayList<Map<String, Object>> contacts = (ArrayList<Map<String, Object>>) setting_dev.get("emergency_contacts");
        for (int index = 0; index < i; index++) {
            // Reads slots 0 to 5 by position, relying on emergency_contacts holding at least six
            // entries, as resetData seeds them.
            Map<String, Object> contact = contacts.get(index);
            String phone = (String) contact.get("emergency_contacts_phone");
            if (phone != null) {
                items[index] = phone;
            }
        }
        // 添加选项
        AlertDialog.Builder lBuilder = new AlertDialog.Builder(mainActivity);
        lBuilder.setTitle(Translator.translate("Edit Phone"));
        lBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the zero-based menu position, so it doubles as the contact slot index
                // passed to SetContactActivity.
                Bundle bundle = new Bundle();
                bundle.putInt("index", which);
                mainActivity.pushViewController(SetContactActivity.class, bundle, true);
            }
        });
        // 取消
        lBuilder.setNegativeButton(Translator.translate("Cancel"), null);
        AlertDialog lDialog = lBuilder.show();
        Button lDialogCancelBtn = lDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // The cancel button is fetched after show(), because AlertDialog creates its buttons only
        // once shown; its text is enlarged to 22dp.
        lDialogCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
    }

    // alarm clock
    public void setAlarm() {
        // Four fixed entries; the chosen position goes to AlarmClockActivity as "index", matching
        // the four alarm slots that resetData seeds.
        String[] items = {Translator.translate("Edit Alarm") + "(1)", Translator.translate("Edit Alarm") + "(2)",
                Translator.translate("Edit Alarm") + "(3)", Translator.translate("Edit Alarm") + "(4)"};
        AlertDialog.Builder lBuilder = new AlertDialog.Builder(mainActivity);
        lBuilder.setTitle(Translator.translate("Edit Alarm"));
        lBuilder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", which);
                mainActivity.pushViewController(AlarmClockActivity.class, bundle, true);
            }
        });
        // 取消
        lBuilder.setNegativeButton(Translator.translate("Cancel"), null);
        AlertDialog lDialog = lBuilder.show();
        Button lDialogCancelBtn = lDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        lDialogCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
    }

    // temperature setting
    public void setTemperature() {
        mainActivity.pushViewController(TemperatureActivity.class, null, true);
    }

    // general setting
    public void setGeneral() {
        mainActivity.pushViewController(GeneralSettingActivity.class, null, true);
    }

    // Knock over to SOS
    public void setKnockSOS(boolean value) {
        // Sends one of two fixed command strings with a translated title, then stores the new
        // state under knock_over_sos so the next resetData shows it. The cache is written as soon
        // as send() returns; this method checks no result from it.
        String command = "17000#";
        String description = "CMD Knock Off To Alarm OFF";
        if (value == true) {
            command = "17250#";
            description = "CMD Knock Off To Alarm ON";
        }
        description = Translator.translate(description);
        new CommandSender().setContext(mainActivity).setCommand(command).setTitle(description).send();
        // 保存数据
        DataCache cache = new DataCache(getActivity());
        Map<String, Object> map = DeviceUtils.getCurrentDeviceMap(cache);
        String key = "knock_over_sos";
        map.put(key, value);
        DeviceUtils.saveDevice(cache, map);
    }

    //Check door before ARM
    public void setCheckDoor(boolean value) {
        // Same pattern as setKnockSOS for the check-door setting, with the state stored under
        // check_door_arm.
        String command = "2923*30#";
        String description = "CMD Check Door Before ARM OFF";
        if (value == true) {
            command = "2923*31#";
            description = "CMD Check Door Before ARM ON";
        }
        description = Translator.translate(description);
        new CommandSender().setContext(mainActivity).setCommand(command).setTitle(description).send();
        // 保存数据
        DataCache cache = new DataCache(getActivity());
        Map<String, Object> map = DeviceUtils.getCurrentDeviceMap(cache);
        String key = "check_door_arm";
        map.put(key, value);
        DeviceUtils.saveDevice(cache, map);
    }

    // switch on click
    public void switchOnClick(View view, final int position) {
        // Asks for confirmation before a switch row takes effect. A ToggleButton has already
        // flipped its checked state when its click listener runs. So Yes passes the new isChecked
        // value to the row's switch_action method, while No or Back flips the toggle back to undo
        // the tap.
        final ToggleButton toggleButton = (ToggleButton) view;
        AlertDialog.Builder lBuilder = new AlertDialog.Builder(mainActivity);
        lBuilder.setMessage(Translator.translate("Send commands"));
        lBuilder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String action = (String) datas.get(position).get("switch_action");
                if (action != null) {
                    try {
                        // Looks the handler up by name with one primitive boolean parameter, so
                        // only methods declared as name(boolean) on the runtime class qualify,
                        // such as setKnockSOS and setCheckDoor. A missing method is only logged.
                        Method method = ManageFragment.this.getClass().getDeclaredMethod(action, new Class[]{boolean.class});
                        try {
                            // invoke wraps any exception from the handler, and it is only logged;
                            // the toggle then keeps its new state.
                            method.invoke(ManageFragment.this, new Object[]{toggleButton.isChecked()});
                        } catch (Exception e) {
                            Log.d("", e.toString());
                        }
                    } catch (NoSuchMethodException e) {
                        Log.d("", "NoSuchMethodException");
                    }
                }
            }
        });
        lBuilder.setNegativeButton(Translator.translate("No"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toggleButton.setChecked(!toggleButton.isChecked());
            }
        });
        final AlertDialog lDialog = lBuilder.show();
        // The key listener returns true for every key, so it consumes them all and only Back
        // closes the dialog and reverts the toggle. With setCanceledOnTouchOutside(false), the
        // dialog closes only through Yes, No or Back.
        lDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    lDialog.dismiss();
                    toggleButton.setChecked(!toggleButton.isChecked());
                }
                return true;
            }
        });
        lDialog.setCanceledOnTouchOutside(false);
        // The message view exists only after show(), so it is looked up here to centre the text.
        TextView messageViewText = (TextView) lDialog.findViewById(android.R.id.message);
        messageViewText.setGravity(Gravity.CENTER);
    }

    // 重写该方法
    @Override
    public View pageViewDS(final int the_index) {
        // Builds the page indicator for position the_index. With a six-character password, indices
        // 0 to 2 get icons, and index 2 uses the selected setting drawable; otherwise only indices
        // 0 and 1 are styled, with index 1 selected. Every index but 0 gets 10dp of left padding
        // as spacing between icons.
        View pageControl = LayoutInflater.from(getActivity()).inflate(R.layout.icon_step_pagecontrol, null);
        LinearLayout content_lay = (LinearLayout) pageControl.findViewById(R.id.step_pagecontrol_content);
        int padding = DensityUtil.dpToPx(getActivity(), 10.0f);
        if (DensityUtil.getDevicePwd(mainActivity).length() == 6) {
            switch (the_index) {
                case 0:
                    content_lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_info_nor));
                    break;
                case 1:
                    pageControl.setPadding(padding, 0, 0, 0);
                    content_lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_home_nor));
                    break;
                case 2:
                    pageControl.setPadding(padding, 0, 0, 0);
                    content_lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_setting_sel));
                    break;
                default:
                    break;
            }
        } else {
            switch (the_index) {
                case 0:
                    content_lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_home_nor));
                    break;
                case 1:
                    pageControl.setPadding(padding, 0, 0, 0);
                    content_lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_setting_sel));
                    break;
                default:
                    break;
            }

        }
        return pageControl;
    }

    // add accessory
    @Override
    public void onNextPageEvent() {
        // Offers two ways to add an accessory. Choice 0 presents the camera scanner with
        // KEY_PRESENT_FROM_FRAGMENT set, and its result is handled in onEvent. Choice 1 opens the
        // system image picker, whose result onActivityResult handles under Constants.CODE_CREATED.
        AlertDialog.Builder lBuilder = new AlertDialog.Builder(mainActivity);
        String[] items = {Translator.translate("Scan QR Code or Bar Code"), Translator.translate("Select QRCode from album")};
        DialogInterface.OnClickListener lListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("KEY_PRESENT_FROM_FRAGMENT", true);
                    mainActivity.presentViewController(MipcaActivityCapture.class, bundle, true);
                } else if (which == 1) {
                    Intent intent = new Intent();
                    /* 开启Pictures画面Type设定为image */
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // ACTION_OPEN_DOCUMENT exists only from KitKat, so older systems use
                        // ACTION_GET_CONTENT. Both intents get CATEGORY_OPENABLE and an image
                        // type, so only images that can be opened as streams are offered.
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                    } else {
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    }
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    /* 要求传回被选的图片 */
                    startActivityForResult(intent, Constants.CODE_CREATED);
                }
            }
        };
        lBuilder.setItems(items, lListener);
        // 取消
        lBuilder.setNegativeButton(Translator.translate("Cancel"), null);
        lBuilder.show();
    }

    /**
     * Handles a decoded QR text that arrives through mHandler after an album pick; the camera path
     * runs the same checks inside onEvent. Text starting with "!" goes to NewQRScan. Other text is
     * tried as JSON: on success its "id" becomes the accessory id and the other fields fill the
     * bundle; otherwise the raw text is the id. Each failed check shows an alert or toast and
     * returns without opening EditAccessoryActivity.
     */
    public void readQRcodeResultControl(MipcaActivityCapture lCapture) {
        String scanResult = lCapture.scanResult;
        Log.i("123", "scanResult = " + scanResult);

        // 手机从相册选取二维码识别
        if (scanResult != null && scanResult.startsWith("!")) {
            NewQRScan(scanResult);
            return;
        }
        // 1.解析二维码
        boolean jsonOK = true;
        // jsonOK reports only whether parsing threw, while jsonDict stays null when Gson returns
        // nothing; the branch below needs both.
        Map jsonDict = null;
        try {
            // Gson decodes a JSON object into a map whose numbers are Double, which is why the
            // numeric fields below are cast through Double. A syntax error clears jsonOK, and the
            // raw text then stays the id.
            jsonDict = new Gson().fromJson(scanResult, Map.class);
        } catch (JsonSyntaxException e) {
            jsonOK = false;
        }
        // 成功
        if (jsonOK == true && jsonDict != null) {
            // A non-string id gives null here.
            scanResult = jsonDict.get("id") instanceof String ? (String) jsonDict.get("id") : null;
            if (jsonDict.containsKey("t")) {
                // "t" is read as a hexadecimal string, written in binary and left-padded with
                // zeros to at least five digits; digit i then sets Constants.FEATURES[i] to 1.0 or
                // 0.0. For t = "5": 5 gives "101", padded to "00101", so FEATURES[2] and
                // FEATURES[4] become 1.0 and the other three become 0.0.
                String ts = Integer.toBinaryString(Integer.valueOf((String) jsonDict.get("t"), 16));
                int tsLen = ts.length();
                if (tsLen < 5) {
                    for (int i = 0; i < 5 - tsLen; i++) {
                        ts = "0" + ts;
                    }
                }
                tsLen = ts.length();
                for (int i = 0; i < tsLen; i++) {
                    if ("1".equals("" + ts.charAt(i))) {
                        jsonDict.put(Constants.FEATURES[i], 1.0);
                    } else {
                        jsonDict.put(Constants.FEATURES[i], 0.0);
                    }
                }
            }
        }
        // The parsed id has to hold at least three characters: the first is the type index, and
        // the next two form the code passed to getDeviceTypeName.
        String din_id = DeviceKeyParser.parse(scanResult);
        String type_index = din_id.substring(0, 1);
        // checkDType is inherited; a type it rejects ends the flow with the generic alert.
        if (checkDType(type_index) == false) {
            //非DT系列
            showAlert();
            return;
        }
        // 普通用户只能添加类型2、3的设备
        if (DensityUtil.getDevicePwd(mainActivity).length() == 4 && !type_index.equals("2") && !type_index.equals("3")) {
            // With a four-character password, only types "2" and "3" may be added. This path
            // refuses with a toast, while the camera path in onEvent shows a dialog.
            Toast.makeText(mainActivity, Translator.translate("You do not have permission to add this accessory"), Toast.LENGTH_SHORT).show();
            return;
        }

        // 设备类型
        String s_type = DeviceUtils.getDeviceTypeName(din_id.substring(1, 3));
        // A type code with no known name ends the flow the same way as an unknown type index.
        if (s_type == null) {
            //非DT系列
            showAlert();
            return;
        }
        // 检查是否已添加
        DataCache cache = new DataCache(mainActivity);
        // A non-null name means this din_id is already stored, so the user is told its existing
        // name and pointed to the accessory menu instead of adding it twice.
        String name = DeviceUtils.getAccessoryName(cache, din_id);
        if (name != null) {
            // 已添加
            AlertDialog.Builder lBuilder = new AlertDialog.Builder(mainActivity);
            lBuilder.setMessage(Translator.translate("This accessory of") + s_type + Translator.translate("already exists and was named as")
                    + name + Translator.translate("Please visit or modify it from the Accessory menu"));
            // 确定
            lBuilder.setNegativeButton(Translator.translate("OK"), null);
            AlertDialog lDialog = lBuilder.show();
            TextView messageViewText = (TextView) lDialog.findViewById(android.R.id.message);
            messageViewText.setGravity(Gravity.CENTER);
            return;
        }
        // 跳转至添加设备界面
        final Bundle bundle = new Bundle();
        // The bundle carries the raw id, the parsed din_id, the numeric type and its name, with
        // the accessory starting off. Integer.valueOf requires the type index to be a digit.
        bundle.putBoolean("new_accessory", true);
        bundle.putString("accessory_id", scanResult);
        bundle.putString("accessory_din_id", din_id);
        bundle.putInt("accessory_type", Integer.valueOf(type_index));
        bundle.putString("accessory_s_type", s_type);
        bundle.putBoolean("accessory_on", false);
        // The JSON fields fill the rest, with defaults when absent: id_8 is "none", the ipc
        // supplier "tst", wifi false, move, monitor and talk 1, and wave 0. wifi is true only when
        // its number truncates to 1, so 1.0 gives true and 2.0 gives false.
        if (jsonOK) {
            bundle.putString("accessory_key", (String) jsonDict.get("key"));
            if (jsonDict.get("id_8") == null) {
                bundle.putString("accessory_id_8", "none");
            } else {
                bundle.putString("accessory_id_8", (String) jsonDict.get("id_8"));
            }
            if (jsonDict.get("ipc") == null) {
                bundle.putString("accessory_ipc_supplier", "tst");
            } else {
                bundle.putString("accessory_ipc_supplier", (String) jsonDict.get("ipc"));
            }
            if (jsonDict.get("wifi") == null) {
                bundle.putBoolean("accessory_wifi", false);
            } else {
                bundle.putBoolean("accessory_wifi", (int) ((double) ((Double) jsonDict.get("wifi"))) == 1 ? true : false);
            }
            if (jsonDict.get("move") == null) {
                bundle.putInt("accessory_ipc_move", 1);
            } else {
                bundle.putInt("accessory_ipc_move", (int) ((double) ((Double) jsonDict.get("move"))));
            }
            if (jsonDict.get("monitor") == null) {
                bundle.putInt("accessory_ipc_monitor", 1);
            } else {
                bundle.putInt("accessory_ipc_monitor", (int) ((double) ((Double) jsonDict.get("monitor"))));
            }
            if (jsonDict.get("talk") == null) {
                bundle.putInt("accessory_ipc_talk", 1);
            } else {
                bundle.putInt("accessory_ipc_talk", (int) ((double) ((Double) jsonDict.get("talk"))));
            }
            if (jsonDict.containsKey("wave")) {
                bundle.putInt("accessory_ipc_wave", (int) ((double) ((Double) jsonDict.get("wave"))));
            } else {
                bundle.putInt("accessory_ipc_wave", 0);
            }
        }
        // Navigation is posted to the UI thread, as in the camera path.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.pushViewController(EditAccessoryActivity.class, bundle, true);
            }
        });
    }

    /**
     * Receives the outcome of the album decoder thread. The Handler is built without an explicit
     * Looper, so it handles messages on the thread that constructed the fragment. CODE_OK carries
     * the decoded text, wrapped in a fresh MipcaActivityCapture only as a holder for scanResult so
     * that readQRcodeResultControl can be reused. CODE_BAD_REQUEST shows an "Illegal QRCode"
     * dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constants.CODE_OK) {
                String stringResult = (String) msg.obj;
                MipcaActivityCapture lCapture = new MipcaActivityCapture();
                lCapture.scanResult = stringResult;
                readQRcodeResultControl(lCapture);
            } else if (msg.what == Constants.CODE_BAD_REQUEST) {
                AlertDialog.Builder lBuilder = new AlertDialog.Builder(mainActivity);
                lBuilder.setMessage(Translator.translate("Illegal QRCode"));
                // 确定
                lBuilder.setNegativeButton(Translator.translate("Yes"), null);
                AlertDialog lDialog = lBuilder.show();
                TextView messageViewText = (TextView) lDialog.findViewById(android.R.id.message);
                messageViewText.setGravity(Gravity.CENTER);
            }
        }
    };

    /**
     * Handles ids starting with "!". It first closes any open scanner screen on the UI thread,
     * then rejects an id already stored as an HD camera. Otherwise it asks the server about the id
     * and, on a readable answer, opens EditAccessoryActivity with the decrypted camera data under
     * hd_camera_accessory.
     */
    public void NewQRScan(String scanValue) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Album picks reach here with no scanner open, hence the null check; the shared
                // field is cleared once its screen is finished.
                if (scanActivity != null) {
                    scanActivity.finishScan(true);
                    scanActivity = null;
                }
            }
        });

        DataCache dataCache = new DataCache(getActivity());
        String name = DeviceUtils.getHdCameraAccessoryName(dataCache, scanValue);
        if (name != null) {
            // 已添加
            AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
            lBuilder.setMessage(Translator.translate("This accessory of") + Translator.translate(getResources().getString(R.string.title_activity_xiaohei)) + Translator.translate("already exists and was named as")
                    + name + Translator.translate("Please visit or modify it from the Accessory menu"));
            // 确定
            lBuilder.setNegativeButton(Translator.translate("OK"), null);
            AlertDialog lDialog = lBuilder.show();
            TextView messageViewText = (TextView) lDialog.findViewById(android.R.id.message);
            messageViewText.setGravity(Gravity.CENTER);
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar = ProgressDialog.show(getActivity(), null, Translator.translate("Loading..."));
                progressBar.setCancelable(true);
            }
        });
        // On Android, Retrofit's enqueue runs the request off the main thread and delivers
        // callbacks on the main thread, so the dialogs and navigation below run there. Both
        // callbacks dismiss the progress dialog first.
        ApiClient.getInstance().requestScan(scanValue)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (progressBar.isShowing()) {
                            progressBar.dismiss();
                        }

                        if (response.body() == null) { // an error answer (unknown id) has no body
                            showAlert();
                            return;
                        }
                        try {
                            // The body is read once as a string. Its "Result" field holds the
                            // encrypted camera record, which is decrypted with the app's scan key
                            // and passed on unparsed. A missing "Result" raises JSONException and
                            // shows the alert, while an empty body string leads to neither
                            // navigation nor alert.
                            String result = response.body().string();
                            if (!com.google.common.base.Strings.isNullOrEmpty(result)) {
                                JSONObject resultObject = new JSONObject(result);
                                String encryptedResult = resultObject.getString("Result");
                                String cameraData = Crypto.decrypt(encryptedResult, AppConstants.scanResultKey);

                                Log.i("scan", cameraData);
                                Bundle bundle = new Bundle();
                                bundle.putString("hd_camera_accessory", cameraData);
                                bundle.putBoolean("new_accessory", true);
                                bundle.putString("accessory_id", scanValue);
                                mainActivity.pushViewController(EditAccessoryActivity.class, bundle, true);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            showAlert();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlert();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (progressBar.isShowing()) {
                            progressBar.dismiss();
                        }
                        showAlert();

                    }
                });
    }

    @Override
    public View getView(int position) {
        // Adds switch wiring to the row view built by the base class. The row position is stored
        // as the toggle's tag and read back in the click listener, so a reused view reports the
        // position it was last bound to. Any exception, such as a null switch_on failing the
        // boolean cast, is swallowed, and the view is returned as the base class built it.
        View view = super.getView(position);
        try {
            // 开关单元格
            ToggleButton switchButton = (ToggleButton) (view.findViewById(R.id.cellSwitch));
            if (switchButton != null) {
                switchButton.setTag(position);
                switchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int index = Integer.parseInt(view.getTag().toString());
                        switchOnClick(view, index);
                    }
                });
                switchButton.setChecked((boolean) (datas.get(position).get("switch_on")));
            }
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public void onEvent(Event event) {
        // Base handling runs first for every event.
        super.onEvent(event);
        // A scan is handled here only when the pager is not on page 0 and the scanner reports
        // presentFromFragment; other scans are left alone.
        if (event.tag.equals("EVENT_SCAN_SUCCESS")) {
            if (mainActivity.viewPager.getCurrentItem() == 0) {
                // 防触发事件
                return;
            }
            // Kept in the shared field so that NewQRScan or the close step below can finish this
            // scanner screen.
            scanActivity = (MipcaActivityCapture) event.data;
            if (scanActivity.presentFromFragment == false) {
                // 防触发事件
                return;
            }

            final String scanResult = scanActivity.scanResult;

            // Ids starting with "!" go to NewQRScan, which also closes the scanner.
            if (scanResult != null && scanResult.startsWith("!")) {

                NewQRScan(scanResult);
                return;

            }

            boolean jsonOK = true;
            Map jsonDict = null;
            try {
                jsonDict = new Gson().fromJson(scanResult, Map.class);
            } catch (JsonSyntaxException e) {
                jsonOK = false;
            }
            // 关闭扫描界面
            getActivity().runOnUiThread(new Runnable() {
                // The scanner is closed whatever the outcome below; the close is posted to the UI
                // thread, and scanActivity is cleared inside the posted block.
                @Override
                public void run() {
                    scanActivity.finishScan(true);
                    scanActivity = null;
                }
            });
            // 成功
            String qrID = scanResult;
            // qrID starts as the raw text and is replaced by the JSON "id" when the text parses;
            // the feature bits expand exactly as in readQRcodeResultControl.
            if (jsonOK == true && jsonDict != null) {
                qrID = jsonDict.get("id") instanceof String ? (String) jsonDict.get("id") : null;
                if (jsonDict.containsKey("t")) {
                    String ts = Integer.toBinaryString(Integer.valueOf((String) jsonDict.get("t"), 16));
                    int tsLen = ts.length();
                    if (tsLen < 5) {
                        for (int i = 0; i < 5 - tsLen; i++) {
                            ts = "0" + ts;
                        }
                    }
                    tsLen = ts.length();
                    for (int i = 0; i < tsLen; i++) {
                        if ("1".equals("" + ts.charAt(i))) {
                            jsonDict.put(Constants.FEATURES[i], 1.0);
                        } else {
                            jsonDict.put(Constants.FEATURES[i], 0.0);
                        }
                    }
                }
            }
            // The same validation chain as readQRcodeResultControl follows: type index,
            // permission, type name, then duplicate check, each ending the flow on failure.
            String din_id = DeviceKeyParser.parse(qrID);
            String type_index = din_id.substring(0, 1);
            if (checkDType(type_index) == false) {
                //非DT系列
                showAlert();
                return;
            }
            // 普通用户只能添加类型2、3的设备
            if (DensityUtil.getDevicePwd(getActivity()).length() == 4 && !type_index.equals("2") && !type_index.equals("3")) {
                // For a four-character password, the refusal here is a centred dialog.
                AlertDialog.Builder lBuilder = new AlertDialog.Builder(mainActivity);

                lBuilder.setMessage(Translator.translate("You do not have permission to add this accessory"));
                // 不可添加
                lBuilder.setNegativeButton(Translator.translate("Yes"), null);
                AlertDialog lDialog = lBuilder.show();
                TextView messageViewText = (TextView) lDialog.findViewById(android.R.id.message);
                messageViewText.setGravity(Gravity.CENTER);
                return;
            }

            // 设备类型
            String s_type = DeviceUtils.getDeviceTypeName(din_id.substring(1, 3));
            // A type code with no known name gets the same alert as an unknown type index.
            if (s_type == null) {
                //非DT系列
                showAlert();
                return;
            }
            // 检查是否已添加
            DataCache cache = new DataCache(getActivity());
            // An existing name for this din_id means it is already stored, so the flow stops with
            // a message instead of adding it twice.
            String name = DeviceUtils.getAccessoryName(cache, din_id);
            if (name != null) {
                // 已添加
                AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
                lBuilder.setMessage(Translator.translate("This accessory of") + s_type + Translator.translate("already exists and was named as")
                        + name + Translator.translate("Please visit or modify it from the Accessory menu"));
                // 确定
                lBuilder.setNegativeButton(Translator.translate("OK"), null);
                AlertDialog lDialog = lBuilder.show();
                TextView messageViewText = (TextView) lDialog.findViewById(android.R.id.message);
                messageViewText.setGravity(Gravity.CENTER);
                return;
            }
            // 跳转至添加设备界面
            final Bundle bundle = new Bundle();
            // Bundle keys and defaults match readQRcodeResultControl; a change to one has to be
            // repeated in the other so both paths give EditAccessoryActivity the same fields.
            bundle.putBoolean("new_accessory", true);
            bundle.putString("accessory_id", qrID);
            bundle.putString("accessory_din_id", din_id);
            bundle.putInt("accessory_type", Integer.valueOf(type_index));
            bundle.putString("accessory_s_type", s_type);
            bundle.putBoolean("accessory_on", false);
            if (jsonOK) {
                bundle.putString("accessory_key", (String) jsonDict.get("key"));
                if (jsonDict.get("id_8") == null) {
                    bundle.putString("accessory_id_8", "none");
                } else {
                    bundle.putString("accessory_id_8", (String) jsonDict.get("id_8"));
                }
                if (jsonDict.get("ipc") == null) {
                    bundle.putString("accessory_ipc_supplier", "tst");
                } else {
                    bundle.putString("accessory_ipc_supplier", (String) jsonDict.get("ipc"));
                }
                if (jsonDict.get("wifi") == null) {
                    bundle.putBoolean("accessory_wifi", false);
                } else {
                    bundle.putBoolean("accessory_wifi", (int) ((double) ((Double) jsonDict.get("wifi"))) == 1 ? true : false);
                }
                if (jsonDict.get("move") == null) {
                    bundle.putInt("accessory_ipc_move", 1);
                } else {
                    bundle.putInt("accessory_ipc_move", (int) ((double) ((Double) jsonDict.get("move"))));
                }
                if (jsonDict.get("monitor") == null) {
                    bundle.putInt("accessory_ipc_monitor", 1);
                } else {
                    bundle.putInt("accessory_ipc_monitor", (int) ((double) ((Double) jsonDict.get("monitor"))));
                }
                if (jsonDict.get("talk") == null) {
                    bundle.putInt("accessory_ipc_talk", 1);
                } else {
                    bundle.putInt("accessory_ipc_talk", (int) ((double) ((Double) jsonDict.get("talk"))));
                }
                Log.i("123", "扫描：1.move = " + jsonDict.get("move") + " | ipc_monitor = " + jsonDict.get("monitor") + " | ipc_talk = " + jsonDict.get("talk"));
                if (jsonDict.containsKey("wave")) {
                    bundle.putInt("accessory_ipc_wave", (int) ((double) ((Double) jsonDict.get("wave"))));
                } else {
                    bundle.putInt("accessory_ipc_wave", 0);
                }
            }
            Log.i("123", "scan.bundle = " + bundle);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.pushViewController(EditAccessoryActivity.class, bundle, true);
                }
            });
        } else if (event.tag.equals("EVENT_REFRESH_MANAGE_FRAGMENT")) {
            // Refresh requests rebuild the rows on the UI thread, since resetData ends by laying
            // out views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetData();
                }
            });
        } else if (event.tag.equals("EVENT_ON_PAGE_SELECTED")) {
            // 处理新手提示
            int index = mainActivity.viewPager.getCurrentItem();
            // Assumes the fragment manager's list order matches the pager's page index; the tip is
            // considered only when the current page's fragment is a ManageFragment.
            Object fragment = getActivity().getSupportFragmentManager().getFragments().get(index);
            if (fragment instanceof ManageFragment) {
                // 已经进入添加设备界面
                if (DataCache.readBoolean(Constants.newUserFlag)) {
                    // 新手流程
                    if (DataCache.readBoolean(Constants.tutorialAddAccessory) == false) {
                        // 添加设备提示
                        int[] location = new int[2];
                        // The tip is placed vertically from the add button's window position in
                        // pixels: 90dp above it when the base class reports a single layout,
                        // otherwise 30dp below. The flag stored right after means the tip appears
                        // only once, and only while the new-user flag is set.
                        dbf.nextBut.getLocationInWindow(location);
                        int offset = 0;
                        if (MainBaseFragment.isSingle) {
                            offset = offset - DensityUtil.dpToPx(getActivity(), 90.0f);
                        } else {
                            offset = offset + DensityUtil.dpToPx(getActivity(), 30.0f);
                        }
                        TipsAlert tipsAlert = new TipsAlert(getActivity());
                        tipsAlert.showTips(location[1] + offset, Translator.translate("Tutorial:add accessory"));
                        // 添加设备界面显示过一次后，再不出现
                        DataCache.storeBoolean(Constants.tutorialAddAccessory, true);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                // For request code 1002, the image is loaded from its URI, re-encoded as PNG bytes
                // and handed to QRCodeScanner.scan with its size; this method uses no return value
                // from that call. Try-with-resources closes the stream, and an IOException is
                // ignored.
                if (requestCode == 1002) {
                    Uri uri = data.getData();
                    // 实时二维码识别
                    try (java.io.InputStream in = mainActivity.getContentResolver().openInputStream(uri)) {
                        Bitmap bmp = BitmapFactory.decodeStream(in);
                        //将bitmap转换为byte[]数组
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bytes = baos.toByteArray();
                        //实时识别，无效则不返回值
                        QRCodeScanner qRCodeScan = new QRCodeScanner();
                        //调用接口分析二维码
                        qRCodeScan.scan(bytes, bmp.getWidth(), bmp.getHeight());

                    } catch (IOException e) {
                    }

                } else if (requestCode == Constants.CODE_CREATED) {
                    // Album pick from onNextPageEvent; a null Intent ends handling. The path is
                    // resolved on the main thread and a non-cancellable dialog is shown. Decoding
                    // runs on a new thread because it reads and scans a whole image file, and the
                    // outcome goes to mHandler as CODE_OK with the text or as CODE_BAD_REQUEST.
                    if (null == data)
                        return;
                    photo_path = UriPathUtil.getPath(mainActivity, data.getData());
                    final ProgressDialog mProgress = new ProgressDialog(mainActivity);
                    mProgress.setMessage(Translator.translate("Processing……"));
                    mProgress.setCancelable(false);// 设置是否可以通过点击Back键取消
                    mProgress.show();


                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result is treated as no code found; otherwise getText() is
                            // the decoded content that readQRcodeResultControl receives.
                            com.google.zxing.Result result = new QRCodeDecoder(mainActivity).decode(photo_path);
                            if (result != null) {
                                Message m = mHandler.obtainMessage();
                                m.what = Constants.CODE_OK;
                                m.obj = result.getText();
                                mHandler.sendMessage(m);
                                mProgress.dismiss();
                            } else {
                                Message m = mHandler.obtainMessage();
                                m.what = Constants.CODE_BAD_REQUEST;
                                mHandler.sendMessage(m);
                                mProgress.dismiss();
                            }
                        }
                    }).start();
                }
                break;
            }

        }
    }


}
