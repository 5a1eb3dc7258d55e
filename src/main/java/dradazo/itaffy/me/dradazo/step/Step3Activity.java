/*
 * Runs the third and last input step of a device setup wizard. It shows one editable name cell,
 * prefilled from the cached device or a default. On Next it makes sure overlay and storage
 * permissions are granted, then saves the named device through DataCache and makes it current. It
 * also swaps the device's phone book entry, opens MainActivity, shows a login dialog over it and
 * posts EventBus events around the hand-off. The name cell is built lazily once in getView and
 * kept in nameView/nameText, which resetData and onNextPageEvent both read.
 */
package dradazo.itaffy.me.dradazo.step;

import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import de.greenrobot.event.EventBus;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

public class Step3Activity extends BaseStepActivity {

    /**
     * Request code for the runtime storage prompt, matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQ_CODE = 1234;

    private View nameView;
    private EditText nameText;
    /**
     * Both entries are requested together whenever any one of them is denied.
     */
    String[] perms = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the single name cell and fills in any cached name.
        resetData();
    }

    @Override
    public void onNextPageEvent() {

        // When a permission is missing, checkPerms opens a settings screen or prompt and returns
        // false, so the user has to press Next again once it is granted.
        if(!checkPerms()) return;

        String name = nameText.getText().toString();
        // An empty name stops the save and only shows an alert.
        if(name.length() == 0) {
            showInputAlert(Translator.translate("Please Name Your Device"));
            return;
        }

        DataCache dc = new DataCache(Step3Activity.this);

        String deviceStr = dc.getString("KEY_CACHE_DEVICE");

        // Without a cached device there is nothing to save, so Next does nothing.
        if(deviceStr == null) return;

        // Gson turns this into a generic Map, so booleans come back as Boolean and numbers as
        // Double.
        Map<String, Object> device = new Gson().fromJson(deviceStr, Map.class);
        device.put("name", name);

        Map<String, Object> currentDevice = DeviceUtils.getCurrentDeviceMap(dc);
        String phone = null, countryCode = null;
        // A failed cast is caught here and leaves phone null.
        try{
            phone = (String) currentDevice.get("phone");
            countryCode = (String) currentDevice.get("country_code");
        }catch (Exception e){
            phone = null;
        }

        // For example, country code "86" and phone "1234" give "861234", the form used both to
        // look up and to store the contact.
        phone = countryCode + phone;

        boolean newDevice = true;
        try {
            // If the key is missing, unboxing null throws and is swallowed, so newDevice stays
            // true. Only an explicit false takes the replace branch.
            newDevice = (boolean) device.get("new_device");
        }catch (Exception e){}

        if(!newDevice) {
            // For a known device, the contact that matches the old number is found and every raw
            // contact with that display name is deleted before a new one is written below. The
            // flag is dropped so it is not saved.
            String displayName = getContactNameFromPhoneBook(Step3Activity.this, phone);
            if (displayName.length() > 0) delContact(displayName);

            device.remove("new_device");
        }

        // The cached device is removed after saving, so a later resetData falls back to the
        // default name.
        DeviceUtils.saveDevice(dc, device);
        dc.putString("KEY_CURRENT_DEVICE", (String) device.get("id"));
        dc.remove("KEY_CACHE_DEVICE");

        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // Order: re-init event, open MainActivity, login dialog, contact write, then the finish
        // event.
        EventBus.getDefault().post(new Event("EVENT_RE_INIT", null));

        pushViewController(MainActivity.class, null, true);

        loginAlert();

        String deviceName = (String) device.get("name");
        String devicePhone = (String) device.get("phone");
        String deviceCountryCode = (String) device.get("country_code");
        String deviceNumber = deviceCountryCode + devicePhone;

        // No contact is written when the phone equals 88888888, the same value resetData checks.
        if(!"88888888".equals(devicePhone)) {
            saveContact(deviceName, deviceNumber);
        }

        EventBus.getDefault().post(new Event("EVENT_INIT_FINISH", null));
    }

    /**
     * Deletes each raw contact that owns a data row with this display name. Exceptions from
     * applyBatch are swallowed, so a failed delete does not stop the save flow.
     */
    private void delContact(String disName){

        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"raw_contact_id"}, "display_name=?", new String[] { disName }, null);

        ArrayList operations = new ArrayList();

        if(cursor.moveToFirst()) {
            do {
                long rawContactId = cursor.getLong(cursor.getColumnIndex("raw_contact_id"));

                Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);

                operations.add(ContentProviderOperation.newDelete(uri).build());

                try {
                    getContentResolver().applyBatch("com.android.contacts", operations);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    public void onPrePageEvent() {
        popViewController(true);
    }

    @Override
    public void onPageContrlClickEvent(View sender) {
        super.onPageContrlClickEvent(sender);
    }

    /**
     * The page indicator has four dots, and this screen is index 2.
     */
    @Override
    public int maxPagesDS() {
        return 4;
    }

    @Override
    public View pageViewDS(int pageIndex) {
        View v = super.pageViewDS(pageIndex);

        LinearLayout contentLayout = (LinearLayout) v.findViewById(R.id.step_pagecontrol_content);
        TextView contentText = (TextView) v.findViewById(R.id.step_pagecontrol_content_text);

        contentText.setText(Integer.toString(pageIndex+1));

        switch (pageIndex) {
            case 0: {
                contentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_tips_sel));
                contentText.setText("");
                break;
            }
            case 1: {
                contentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_tips_sel));
                contentText.setText("");
                break;
            }
            case 2: {
                contentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_tips_hig));
                contentText.setTextColor(getResources().getColor(R.color.step_text_hig));
                break;
            }
            case 3: {
                contentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_tips2_nor));
                contentText.setText(Translator.translate("DONE"));
                break;
            }
        }

        return v;
    }

    @Override
    public Map<String, String> viewTextDS() {

        Map<String, String> text = Maps.newHashMap();
        text.put("pre_but_text", Translator.translate("Step2"));
        text.put("next_but_text", Translator.translate("Save"));
        text.put("step_tips_text", Translator.translate("Name your MatiGard™ or just use the default one."));

        return text;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onProgressEvent(float value) {
    }

    @Override
    public View getView(int position) {

        // The cell is inflated only on the first call, from that call's item, and the same view is
        // returned for every later position.
        if (datas == null) return null;

        if(nameView == null)
        {
            Map<String, Object> data = (Map<String, Object>) getItem(position);

            nameView = LayoutInflater.from(this).inflate(R.layout.edittext_cell, null);
            nameText = (EditText) nameView.findViewById(R.id.cellEditText);
            nameText.setHint((String) data.get("hint"));
            nameText.setText((String) data.get("text"));

            ImageView cellIcon = (ImageView) nameView.findViewById(R.id.cellIcon);
            cellIcon.setImageDrawable(getResources().getDrawable((Integer) data.get("icon")));
        }

        return nameView;
    }

    public void resetData() {

        // Each call appends one more entry, so datas only holds a single cell when this runs once.
        if (datas == null) datas = Lists.newArrayList();

        Map<String,Object> data = Maps.newHashMap();

        String phone = DensityUtil.getPhone(this);

        // The default text depends on whether the phone from DensityUtil equals 88888888.
        if("88888888".equals(phone))
            data.put("text", Translator.translate("Demo a/c name"));
        else
            data.put("text", Translator.translate("MatiGard 001"));

        data.put("hint", Translator.translate("Nickname for MatiGard™"));
        data.put("icon", R.drawable.icon_cell_phone);

        datas.add(data);

        resetListViewLayout();

        DataCache dc = new DataCache(Step3Activity.this);

        String deviceStr = dc.getString("KEY_CACHE_DEVICE");

        // A name in the cached device replaces the default. Either way the cursor moves to the end
        // of the text. nameText is read right after resetListViewLayout, so the cell view must
        // exist by then.
        if(deviceStr != null) {
            Map<String, Object> device = new Gson().fromJson(deviceStr, Map.class);
            String name = (String) device.get("name");
            if (name != null) {
                nameText.setText(name);
                nameText.setSelection(name.length());
            }
            else {
                name = nameText.getText().toString();
                nameText.setSelection(name.length());
            }
        }
    }

    /**
     * Returns the display name of the first contact whose number exactly matches phone, or "" when
     * none matches.
     */
    public String getContactNameFromPhoneBook(Context context, String phone)
    {
        String disName = "";

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[] { phone }, null );
        if(cursor.moveToFirst()) {
            disName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        cursor.close();
        return disName;
    }

    private void loginAlert(){
        // Built on the application context with an overlay window type, so it can show while
        // MainActivity is being pushed. This needs the overlay permission that checkPerms ensures.
        AlertDialog.Builder builder=new AlertDialog.Builder(getApplicationContext(), AlertDialog.THEME_HOLO_LIGHT);

        String pwd = DensityUtil.getDevicePwd(this);

        // A device password of exactly 6 characters picks the admin message; any other length
        // picks the user message.
        String message = pwd.length() == 6 ? Translator.translate("Admin login") : Translator.translate("User login");

        builder.setMessage(message);

        builder.setNegativeButton(Translator.translate("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                EventBus.getDefault().post(new Event("EVENT_LOGIN_SUCCESS", null));
            }
        });

        AlertDialog dialog = builder.create();

        // TYPE_APPLICATION_OVERLAY is required from API 26; older versions use TYPE_SYSTEM_ALERT.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        dialog.show();

        // The message view exists only after show(), so centering has to follow it.
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);

        // Back cannot dismiss the dialog; only OK closes it and posts the login success event.
        dialog.setCancelable(false);
    }

    public static final int OVERLAY_PERMISSION_REQ_CODE = 1235;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Coming back from the overlay settings screen re-runs the check, which may go on to
        // prompt for storage.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            checkPerms();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == PERMISSION_REQ_CODE){
            // Any denial ends here without another prompt. When every grant is given, the check
            // runs again.
            for (int result : grantResults) if (result == PackageManager.PERMISSION_DENIED) return;
            if (grantResults.length > 0) checkPerms();
        }
    }

    public boolean checkPerms(){

        // Runtime checks apply only above API 22; older versions count as granted.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, Step3Activity.OVERLAY_PERMISSION_REQ_CODE);
                return false;
            }

            for(String perm:perms){
                if(checkSelfPermission(perm) == PackageManager.PERMISSION_DENIED){
                    requestPermissions(perms, PERMISSION_REQ_CODE);
                    return false;
                }
            }

            return true;
        }
        return true;
    }

    private void saveContact(String deviceName,String deviceNumber){

        ContentValues values = new ContentValues();
        //Step1.首先获得raw_contacts的id，如果是新插入一条联系人的话，id会自增，所以我们取被强化后的值就ok了。
        Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // The new raw contact's id links the name row and the phone row inserted next.
        long rawId = ContentUris.parseId(rawContactUri);
        values.clear();
        values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/name");
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, deviceName);
        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();

        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Contacts.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, deviceNumber);
        //手机类型:         TYPE_MOBILE:手机          TYPE_WORK：工作          TYPE_HOME:家庭         TYPE_OTHER:其他
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
