package dradazo.itaffy.me.dradazo.step;

import dradazo.itaffy.me.dradazo.MainApplication;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.gui.TipsAlert;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class Step4Activity extends BaseStepActivity {

    private EditText authCode1;
    private EditText authCode2;
    private EditText authCode3;
    private EditText authCode4;

    private View codeView;

    Animation rotateAnimation;
    private boolean savePhoneNumber = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        authCode1.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showAlert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Step4Activity.this);
                builder.setMessage(Translator.translate("Wrong code"));
                builder.setNegativeButton(Translator.translate("OK"), null);
                //设置内容居中
                AlertDialog ad = builder.show();
                TextView textMessage = (TextView) ad.findViewById(android.R.id.message);
                textMessage.setGravity(Gravity.CENTER);
            }
        });

    }

    @Override
    public void onNextPageEvent() {
        String authCode = authCode1.getText().toString() + authCode2.getText().toString() + authCode3.getText().toString() + authCode4.getText().toString();
        if (authCode.length() != 4) {
            showAlert();
            return;
        }
        String currentBuilderAuthCode = null;
        try {
            CommandSender currentBuilder = ((MainApplication) getApplication()).currentBuilder;
            currentBuilderAuthCode = currentBuilder.code;
        } catch (Exception ignored) {
        }
        if (currentBuilderAuthCode != null) {
            if (currentBuilderAuthCode.substring(1).equals(authCode.substring(1))) {
                String deviceModel;
                String auth1 = authCode1.getText().toString();
                if (auth1.equals("7")) {
                    deviceModel = "X";
                } else if (auth1.equals("8")) {
                    deviceModel = "Air";
                } else {
                    showAlert();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), Step3Activity.OVERLAY_PERMISSION_REQ_CODE);
                    return;
                }
                if (rotateAnimation != null) {
                    dbf.oneHandLogoImage.clearAnimation();
                    rotateAnimation = null;
                    dbf.oneHandLogoImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_centerbar));
                }
                DataCache dataCache = new DataCache(this);
                String currentDeviceDataCache = dataCache.getString("KEY_CACHE_DEVICE");
                if (currentDeviceDataCache == null) {
                    return;
                }
                Map currentDataCache = new Gson().fromJson(currentDeviceDataCache, Map.class);
                Map<String, Object> currentDeviceMap = DeviceUtils.getCurrentDeviceMap(dataCache);
                String phone_number = null;
                String country_code = null;
                try {
                    phone_number = (String) currentDeviceMap.get("phone");
                    country_code = (String) currentDeviceMap.get("country_code");
                } catch (Exception ignored) {
                    phone_number = null;
                }
                String contactNumber = country_code + phone_number;
                String deviceName = null;
                try {
                    savePhoneNumber = (Boolean) currentDataCache.get("new_device");
                } catch (Exception ignored) {
                    savePhoneNumber = true;
                }

                if (!savePhoneNumber) {
                    String contactName = getContactNameFromPhoneBook(this, contactNumber);
                    if (contactName.length() > 0) delContact(contactName);
                    currentDataCache.remove("new_device");
                }
                currentDataCache.put("model", deviceModel);
                DeviceUtils.saveDevice(dataCache, currentDataCache);
                dataCache.putString("KEY_CURRENT_DEVICE", (String) currentDataCache.get("id"));
                dataCache.remove("KEY_CACHE_DEVICE");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                EventBus.getDefault().post(new Event("EVENT_RE_INIT", null));
                pushViewController(MainActivity.class, null, true);
                loginAlert();
                deviceName = (String) currentDataCache.get("name");
                String phone = (String) currentDataCache.get("phone");
                contactNumber = (String) currentDataCache.get("country_code") + phone;
                if (!"88888888".equals(phone)) {
                    saveContact(deviceName, contactNumber);
                }
                EventBus.getDefault().post(new Event("EVENT_INIT_FINISH", null));
            } else {
                showAlert();
            }
        } else {
            showAlert();
        }
    }

    public String getContactNameFromPhoneBook(Context context, String phoneNumber) {
        String contactName = "";
        ContentResolver cr = context.getContentResolver();
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[]{phoneNumber}, null);
        if (pCur.moveToFirst()) {
            contactName = pCur
                    .getString(pCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        pCur.close();
        return contactName;
    }

    private void delContact(String deviceName) {
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.RAW_CONTACT_ID}, ContactsContract.Contacts.DISPLAY_NAME + "=?",
                new String[]{deviceName}, null);

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        long rawContactId;

        if (cursor.moveToFirst()) {
            do {
                rawContactId = cursor.getLong(cursor
                        .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));

                operations
                        .add(ContentProviderOperation
                                .newDelete(
                                        ContentUris
                                                .withAppendedId(
                                                        ContactsContract.RawContacts.CONTENT_URI,
                                                        rawContactId)).build());

                try {
                    getContentResolver()
                            .applyBatch(ContactsContract.AUTHORITY, operations);
                } catch (Exception e) {
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void loginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Step4Activity.this.getApplicationContext(), AlertDialog.THEME_HOLO_LIGHT);
        String msg = "";
        String deviceKey = DensityUtil.getDevicePwd(this);
        if (deviceKey.length() == 6) {
            msg = Translator.translate("Admin login");
        } else {
            msg = Translator.translate("User login");
        }
        builder.setMessage(msg);
        builder.setNegativeButton(Translator.translate("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventBus.getDefault().post(new Event("EVENT_LOGIN_SUCCESS", null));
            }
        });
        AlertDialog ad = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            ad.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        ad.show();
        TextView textMessage = (TextView) ad.findViewById(android.R.id.message);
        textMessage.setGravity(Gravity.CENTER);
        ad.setCancelable(false);
    }

    private void saveContact(String nickname, String phoneNum) {
        ContentValues values = new ContentValues();
        Uri rawContactUri = getContentResolver().insert(
                ContactsContract.RawContacts.CONTENT_URI, values);

        long rawContactId = ContentUris.parseId(rawContactUri);
        values.clear();
        values.put(
                ContactsContract.Data.RAW_CONTACT_ID,
                Long.valueOf(rawContactId));
        values.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                nickname);
//                                添加联系人姓名

        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(
                ContactsContract.Data.RAW_CONTACT_ID,
                Long.valueOf(rawContactId));
        values.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                phoneNum);
//                               添加联系人电话号码
        values.put(
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

    }

    @Override
    public void onPrePageEvent() {
        new AlertDialog.Builder(this).setMessage(Translator.translate("Are you sure cancel this command?")).setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Step4Activity.this.popViewController(true);
            }
        }).setNegativeButton(Translator.translate("No"), null).show();
    }

    @Override
    public void onProgressEvent(float prog) {
        int progress_int = (int) (prog * 100);
        if (progress_int >= 100) {
            CommandSender currentBuilder = ((MainApplication) getApplication()).currentBuilder;
            dbf.oneHandSendingText.setText(Translator.translate(currentBuilder.status == CommandSender.STATUS_ERROR ? "%s Sent Fail" : "%s Sent successfully", currentBuilder.label));
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dbf.oneHandSendingText.setText("");
                        }
                    });
                }
            }, 3000);
        }
    }

    @Override
    public void onPageContrlClickEvent(View v) {
        super.onPageContrlClickEvent(v);

    }

    @Override
    public View pageViewDS(int page) {
        View pageView = super.pageViewDS(page);
        LinearLayout pageContentBox = (LinearLayout) pageView.findViewById(R.id.step_pagecontrol_content);
        TextView pageContentText = (TextView) pageView.findViewById(R.id.step_pagecontrol_content_text);
        switch (page) {
            case 0:
            case 1:
            case 2:
                pageContentBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_tips_sel));
                break;
            case 3:
                pageContentBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_tips2_nor));
                pageContentText.setText(Translator.translate("DONE"));
                break;
            default:
                break;
        }
        return pageView;
    }

    @Override
    public int maxPagesDS() {
        return 4;
    }

    @Override
    public Map<String, String> viewTextDS() {
        Map<String, String> stringMap = Maps.newHashMap();
        stringMap.put("pre_but_text", Translator.translate("Step3"));
        stringMap.put("next_but_text", Translator.translate("Submit"));
        stringMap.put("hide_next_but_icon", "hide_next_but_icon");
        stringMap.put("step_tips_text", Translator.translate("Please wait for reply SMS and enter the code. The waiting time depends on local carrier."));
        return stringMap;
    }

    @Override
    public View getView(int position) {
        if (datas == null) {
            return null;
        }
        if (codeView == null) {
            codeView = LayoutInflater.from(this).inflate(R.layout.step4_authcode_cell, null);
            authCode1 = (EditText) codeView.findViewById(R.id.step4_auth_code_1);
            authCode2 = (EditText) codeView.findViewById(R.id.step4_auth_code_2);
            authCode2.setFocusableInTouchMode(false);
            authCode3 = (EditText) codeView.findViewById(R.id.step4_auth_code_3);
            authCode3.setFocusableInTouchMode(false);
            authCode4 = (EditText) codeView.findViewById(R.id.step4_auth_code_4);
            authCode4.setFocusableInTouchMode(false);
            authCode1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        authCode2.setFocusableInTouchMode(true);
                        authCode2.requestFocus();
                        authCode1.setFocusableInTouchMode(false);
                    }
                }
            });
            authCode2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        authCode3.setFocusableInTouchMode(true);
                        authCode3.requestFocus();
                        authCode2.setFocusableInTouchMode(false);
                    }
                }
            });
            authCode2.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_DEL
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (authCode2.getText().toString().length() == 0) {
                            authCode1.setFocusableInTouchMode(true);
                            authCode1.requestFocus();
                            authCode1.setText("");
                            authCode2.setFocusableInTouchMode(false);
                        }
                    }
                    return false;
                }
            });

            authCode3.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        authCode4.setFocusableInTouchMode(true);
                        authCode4.requestFocus();
                        authCode3.setFocusableInTouchMode(false);
                    }
                }
            });
            authCode3.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_DEL
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (authCode3.getText().toString().length() == 0) {
                            authCode2.setFocusableInTouchMode(true);
                            authCode2.requestFocus();
                            authCode2.setText("");
                            authCode3.setFocusableInTouchMode(false);
                        }
                    }
                    return false;
                }
            });
            authCode4.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_DEL
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (authCode4.getText().toString().length() == 0) {
                            authCode3.setFocusableInTouchMode(true);
                            authCode3.requestFocus();
                            authCode3.setText("");
                            authCode4.setFocusableInTouchMode(false);
                        }
                    }
                    return false;
                }
            });
        }
        return codeView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    public void resetData() {
        if (datas == null) {
            datas = Lists.newArrayList();
        }
        Map<String, Object> map = Maps.newHashMap();
        map.put("hint", "");
        datas.add(map);
        resetListViewLayout();
    }

    @Override
    public void onEvent(final Event e) {
        super.onEvent(e);
        if (e.tag.equals("EVENT_SMS_REVICE_CODE")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String code = (String) e.data;
                    if (code.length() == 4) {
                        authCode1.setText(code.substring(0, 1));
                        authCode2.setText(code.substring(1, 2));
                        authCode3.setText(code.substring(2, 3));
                        authCode4.setText(code.substring(3, 4));
                        authCode4.setSelection(1);
                        if (rotateAnimation != null) {
                            dbf.oneHandLogoImage.clearAnimation();
                            rotateAnimation = null;
                            dbf.oneHandLogoImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_centerbar));
                        }
                        onNextPageEvent();
                    }
                }
            });
        } else if (e.tag.equals("KEY_SMSSTATUS_SENDING")) {
            final CommandSender smsBuilder = (CommandSender) e.data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rotateAnimation == null) {
                        rotateAnimation = AnimationUtils.loadAnimation(Step4Activity.this, R.anim.anim_rotare);
                        rotateAnimation.setInterpolator(new LinearInterpolator());
                    }
                    dbf.oneHandLogoImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_centerbar_loading));
                    dbf.oneHandLogoImage.startAnimation(rotateAnimation);
                    dbf.oneHandSendingText.setText(Translator.translate("Sending %s", smsBuilder.label));
                }
            });
        } else if (e.tag.equals("KEY_SMSSTATUS_PROGRESS")) {
            final float progress = (float) e.data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProgressEvent(progress);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPrePageEvent();
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (DataCache.readBoolean(Constants.newUserFlag) && !DataCache.readBoolean(Constants.tutorialStep4)) {
                TipsAlert tutA = new TipsAlert(Step4Activity.this);
                tutA.showTips(0, Translator.translate("Tutorial:Please wait for reply SMS"));
                DataCache.storeBoolean(Constants.tutorialStep4, true);
            }
        }
    }
}
