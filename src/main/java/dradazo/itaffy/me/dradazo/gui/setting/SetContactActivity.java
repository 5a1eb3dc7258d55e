/*
 * Edits one emergency contact of the current device, sends the change to the host as a text
 * command and writes it back to the local device cache. On the first resetData, the contact map is
 * taken from the cached "emergency_contacts" list at the intent's "index". After that, switch
 * toggles edit the map in place and the list is rebuilt from it. Turning SMS on or off reposts a
 * rebuild through myHandler, keeping the typed number in phone so it reappears in the new editor.
 * onNextPageEvent builds the set command from the number and flags, and delContactAction sends a
 * delete command and clears the cached entry.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

/**
 * Row positions matter here, because getView assumes the phone editor is at position 2.
 */
public class SetContactActivity extends SmsForwardActivity {

    /**
     * This is the zero-based slot in the cached contact list; the title and commands use
     * contactIndex + 1.
     */
    public int contactIndex;
    public Map<String, Object> contact;
    public EditText phoneTextView;
    /**
     * These switch identifiers are stored under each switch row's "index" key, and switchOnClick
     * compares against them to pick which flag a toggle changes.
     */
    private final int alarmCallIndex = 0;
    private final int alarmSMSIndex = 1;
    private final int armIndex = 2;
    private final int remoteIndex = 3;
    /**
     * isInit makes resetData read the intent and cache only once, so later rebuilds keep unsaved
     * toggles in contact instead of reloading them.
     */
    private boolean isInit = true;
    /**
     * This mirrors the contact's SMS flag; when it is true for the first contact, the arm and
     * remote switches are shown and their bits are added to the command.
     */
    private boolean isShow = false;
    /**
     * Holds the number captured from the editor before a rebuild; while it is empty, the stored
     * number is shown instead.
     */
    private String phone = "";

    @Override
    public void resetData() {

        if (this.datas == null) {
            this.datas = Lists.newArrayList();
        } else {
            this.datas.clear();
        }

        Map<String, Object> sp_line = Maps.newHashMap();
        sp_line.put("view", R.layout.under_line);

        if (isInit) {
            Bundle bundle = this.getIntent().getExtras();
            // getExtras() is used directly, so this screen expects to be started with an "index"
            // extra.
            contactIndex = bundle.getInt("index");

            DataCache cache = new DataCache(SetContactActivity.this);
            Map<String, Object> deviceInf = DeviceUtils.getCurrentDeviceMap(cache);
            ArrayList<Map<String, Object>> contacts = (ArrayList<Map<String, Object>>) deviceInf.get("emergency_contacts");
            contact = contacts.get(contactIndex);
            // The cast unboxes the stored value, so the contact map is expected to hold a Boolean
            // under emergency_contacts_sms.
            isShow = (Boolean) contact.get("emergency_contacts_sms");
            isInit = false;
        }

        Map<String, Object> title = Maps.newHashMap();
        // The title shows the one-based number; for example, contactIndex 0 gives the translated
        // text followed by "(1)".
        title.put("text", Translator.translate("Edit Phone") + "(" + String.valueOf(this.contactIndex + 1) + ")");
        title.put("view", R.layout.textview_center_cell);
        this.datas.add(title);

        this.datas.add(sp_line);

        Map<String, Object> phone = Maps.newHashMap();
        phone.put("view", R.layout.edittext_cell);
        phone.put("hint", Translator.translate("Enter Phone Number"));
        phone.put("input_type", InputType.TYPE_CLASS_PHONE);

        // is contact set phonenumber
        if (contact.get("emergency_contacts_phone") != null) {
            phone.put("text", contact.get("emergency_contacts_phone"));
        }
        // A captured number overrides the stored one, so text typed before an SMS toggle survives
        // the rebuild.
        if (!"".equals(this.phone)) {
            phone.put("text", this.phone);
        }
        this.datas.add(phone);
        this.datas.add(sp_line);

        Map<String, Object> alarmCall = Maps.newHashMap();
        alarmCall.put("view", R.layout.switch_cell);
        alarmCall.put("text", Translator.translate("Receive Alarm Call"));
        alarmCall.put("index", alarmCallIndex);
        // A missing call flag is shown as off, while the SMS flag below is passed through with no
        // default.
        if (contact.containsKey("emergency_contacts_call")) {
            alarmCall.put("switch_on", contact.get("emergency_contacts_call"));
        } else {
            alarmCall.put("switch_on", false);
        }
        this.datas.add(alarmCall);
        this.datas.add(sp_line);

        Map<String, Object> alarmSMS = Maps.newHashMap();
        alarmSMS.put("view", R.layout.switch_cell);
        alarmSMS.put("text", Translator.translate("Receive Alarm SMS"));
        alarmSMS.put("index", alarmSMSIndex);
        alarmSMS.put("switch_on", contact.get("emergency_contacts_sms"));
        this.datas.add(alarmSMS);
        this.datas.add(sp_line);

        // Arm and remote switches appear only for the first contact with SMS on; toggling SMS adds
        // or removes them through a rebuild.
        if (contactIndex == 0 && isShow) {
            Map<String, Object> arm = Maps.newHashMap();
            arm.put("view", R.layout.switch_cell);
            arm.put("text", Translator.translate("MatiGard™ ARM"));
            arm.put("index", armIndex);
            arm.put("switch_on", contact.get("emergency_contacts_arm_sms"));
            this.datas.add(arm);
            this.datas.add(sp_line);

            Map<String, Object> remote = Maps.newHashMap();
            remote.put("view", R.layout.switch_cell);
            remote.put("text", Translator.translate("Remote ARM/DISARM"));
            remote.put("index", remoteIndex);
            remote.put("switch_on", contact.get("emergency_contacts_remote_sms"));
            this.datas.add(remote);
            this.datas.add(sp_line);
        }

        // The Delete row appears only when a number is stored.
        if (contact.get("emergency_contacts_phone") != null) {
            Map<String, Object> del = Maps.newHashMap();
            del.put("view", R.layout.textview_del_cell);
            del.put("text", Translator.translate("Delete"));
            del.put("action", "delContactAction");
            this.datas.add(del);
            this.datas.add(sp_line);
        }

        this.resetListViewLayout();
    }

    @Override
    public View getView(int position) {
        View v = super.getView(position);
        // Position 2 is the phone row (title at 0, separator at 1); its EditText is kept for
        // reading the number later, so moving rows means changing this index.
        if (position == 2) {
            // phone edittext
            phoneTextView = (EditText) v.findViewById(R.id.cellEditText);
        }
        return v;
    }

    @Override
    public void onNextPageEvent() {
        final String phone = phoneTextView.getText().toString();
        // Numbers shorter than 4 characters are ignored silently, with no dialog shown.
        if (phone.length() < 4) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // set phone
                contact.put("emergency_contacts_phone", phone);
                // The command starts with "4" and the one-based slot, for example "41" for the
                // first contact.
                String phoneCmd = "4" + String.valueOf(contactIndex + 1);

                boolean sms = contact.containsKey("emergency_contacts_sms") ? (Boolean) contact.get("emergency_contacts_sms") : false;
                boolean call = contact.containsKey("emergency_contacts_call") ? (Boolean) contact.get("emergency_contacts_call") : false;

                // 短信&呼叫
                if (!sms && !call) {
                    // With neither SMS nor call set, an error dialog is shown, and nothing is sent
                    // or written to the cache.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SetContactActivity.this);
                    builder.setMessage(Translator.translate("Unable to send"));
                    builder.setPositiveButton(Translator.translate("Yes"), null);
                    AlertDialog errorDialog = builder.show();
                    TextView messageText = (TextView) errorDialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    return;
                } else if (sms && call) {
                    // The flags choose the framing: both gives the number then "*#", SMS only
                    // gives "*number*#", and call only ends with "#". For example, slot 2 with SMS
                    // only and number 5551234 gives "42*5551234*#".
                    phoneCmd += (phone + "*#");
                } else if (sms && !call) {
                    phoneCmd += ("*" + phone + "*#");
                } else if (!sms && call) {
                    phoneCmd += (phone + "#");
                }

                // arm
                if (contactIndex == 0 && isShow == true) {
                    String b1 = (Boolean) contact.get("emergency_contacts_arm_sms") ? "1" : "0";
                    String b2 = (Boolean) contact.get("emergency_contacts_remote_sms") ? "1" : "0";
                    String b3 = "1";
                    // For the first contact with SMS on, ";201" is added, then the arm bit, the
                    // remote bit, a fixed "1" and "#"; arm on with remote off gives ";201101#".
                    phoneCmd += (";201" + b1 + b2 + b3 + "#");
                }

                String cmdName = Translator.translate("CMD Set Contact");
                CommandSender sender = new CommandSender();
                sender.setContext(SetContactActivity.this).setCommand(phoneCmd).setTitle(cmdName).setPopAfterSend(false).send();

                // 缓存
                DataCache cache = new DataCache(SetContactActivity.this);
                // The device map is read fresh from the cache and only this contact's slot is
                // replaced; onPrePageEvent is called only after the save.
                Map<String, Object> deviceInf = DeviceUtils.getCurrentDeviceMap(cache);
                ArrayList<Map<String, Object>> contacts = (ArrayList<Map<String, Object>>) deviceInf.get("emergency_contacts");
                contacts.set(contactIndex, contact);
                deviceInf.put("emergency_contacts", contacts);
                DeviceUtils.saveDevice(cache, deviceInf);
                // 返回
                onPrePageEvent();
            }
        });
        builder.setNegativeButton(Translator.translate("No"), null);

        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    @Override
    public void switchOnClick(View v, int position) {
        // Rows without an "index" key are ignored, so only the switch rows change anything here.
        final Map<String, Object> item = datas.get(position);

        if (item.containsKey("index")) {
            int index = (Integer) item.get("index");
            boolean ifSelected = ((ToggleButton) v).isChecked();
            if (index == alarmCallIndex) {
                // 接收报警电话
                contact.put("emergency_contacts_call", ifSelected);
            } else if (index == alarmSMSIndex) {
                // 接收报警短信
                contact.put("emergency_contacts_sms", ifSelected);
                // Only the SMS switch triggers a rebuild, because it decides whether the arm and
                // remote rows exist; the typed number is saved first so the new editor shows it.
                isShow = ifSelected;
                phone = phoneTextView.getText().toString();
                sendResetDataMessage();
            } else if (index == armIndex) {
                // 布防解防短信
                contact.put("emergency_contacts_arm_sms", ifSelected);

            } else if (index == remoteIndex) {
                // 远程布防解防
                contact.put("emergency_contacts_remote_sms", ifSelected);
            }
        }
    }

    public void delContactAction() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SetContactActivity.this);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The parentheses make contactIndex + 1 numeric before concatenation: index 2
                // gives "43#", whereas "4" + 2 + 1 would give "421".
                String delCmd = "4" + (contactIndex + 1) + "#";
                String cmdName = Translator.translate("CMD Delete Contact");
                CommandSender sender = new CommandSender();
                sender.setContext(SetContactActivity.this).setCommand(delCmd).setTitle(cmdName).setPopAfterSend(false).send();
                // 清除缓存
                DataCache cache = new DataCache(SetContactActivity.this);
                Map<String, Object> deviceInf = DeviceUtils.getCurrentDeviceMap(cache);

                ArrayList<Map<String, Object>> contacts = (ArrayList<Map<String, Object>>) deviceInf.get("emergency_contacts");
                // The contact is reloaded from the cache, so unsaved toggles on this screen are
                // dropped before every field is cleared.
                contact = contacts.get(contactIndex);
                contact.put("emergency_contacts_phone", null);
                contact.put("emergency_contacts_call", false);
                contact.put("emergency_contacts_sms", false);
                contact.put("emergency_contacts_arm_sms", false);
                contact.put("emergency_contacts_remote_sms", false);

                contacts.set(contactIndex, contact);
                deviceInf.put("emergency_contacts", contacts);
                DeviceUtils.saveDevice(cache, deviceInf);

                popViewController(true);
            }
        });
        builder.setNegativeButton(Translator.translate("No"), null);
        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

    }

    /**
     * Defers resetData by posting to myHandler instead of rebuilding inside the click callback.
     * The code travels in arg1, not what, and must equal the 16 checked in handleMessage.
     */
    public void sendResetDataMessage() {
        final int WHAT_RESETDATA = 16;
        Message m = Message.obtain();
        m.arg1 = WHAT_RESETDATA;
        myHandler.sendMessage(m);
    }

    /**
     * A Handler built with the no-argument constructor is bound to the looper of the thread that
     * constructs the activity, and resetData runs there.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int WHAT_RESETDATA = 16;
            switch (msg.arg1) {
                case WHAT_RESETDATA:
                    resetData();
                    break;
            }
        }
    };
}
