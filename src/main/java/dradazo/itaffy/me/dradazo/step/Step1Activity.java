package dradazo.itaffy.me.dradazo.step;

import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.util.Map;
import java.util.UUID;

/** First set-up step: the panel's country code, phone number and the operation password. */
public class Step1Activity extends BaseStepActivity {

    private EditText countryText;
    private EditText phoneText;
    private EditText pwdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetData();
    }

    public void resetData() {
        Map<String, Object> cached = cachedDevice();
        datas = Lists.newArrayList();
        datas.add(row(Translator.translate("Country Code"), R.drawable.icon_cell_country,
                InputType.TYPE_CLASS_PHONE, cached == null ? null : cached.get("country_code")));
        datas.add(row(Translator.translate("Phone Number"), R.drawable.icon_cell_phone,
                InputType.TYPE_CLASS_PHONE, cached == null ? null : cached.get("phone")));
        datas.add(row(Translator.translate("Password (4 or 6 digits)"), null,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, cached == null ? null : cached.get("pwd")));
        if (!"noShow".equals(getIntent().getStringExtra("showDemoButton"))) {
            Map<String, Object> demo = Maps.newHashMap();
            demo.put("view", R.layout.normal_cell);
            demo.put("text", Translator.translate("Demo"));
            demo.put("action", "demo");
            datas.add(demo);
        }
        resetListViewLayout();
        countryText = (EditText) contentView.getChildAt(0).findViewById(R.id.cellEditText);
        phoneText = (EditText) contentView.getChildAt(1).findViewById(R.id.cellEditText);
        pwdText = (EditText) contentView.getChildAt(2).findViewById(R.id.cellEditText);
    }

    private Map<String, Object> row(String hint, Integer icon, int inputType, Object text) {
        Map<String, Object> data = Maps.newHashMap();
        data.put("view", R.layout.edittext_cell);
        data.put("hint", hint);
        data.put("icon", icon);
        data.put("input_type", inputType);
        data.put("text", text == null ? "" : text.toString());
        return data;
    }

    private Map<String, Object> cachedDevice() {
        String cache = new DataCache(this).getString("KEY_CACHE_DEVICE");
        return cache == null ? null : (Map<String, Object>) new Gson().fromJson(cache, Map.class);
    }

    @Override
    public void onNextPageEvent() {
        String countryCode = countryText.getText().toString().trim();
        String phone = phoneText.getText().toString().trim();
        String pwd = pwdText.getText().toString().trim();
        if (phone.length() == 0) {
            showInputAlert(Translator.translate("Please input phone number"));
            return;
        }
        if (!pwd.matches("\\d{4}|\\d{6}")) {
            showInputAlert(Translator.translate("The password should be in 4 or 6 digits"));
            return;
        }
        // a device being re-initialised keeps its id, name and settings
        Map<String, Object> device = cachedDevice();
        if (device == null || !Boolean.FALSE.equals(device.get("new_device"))) {
            device = Maps.newHashMap();
            device.put("id", UUID.randomUUID().toString());
            device.put("name", Translator.translate("MatiGard 001"));
            device.put("new_device", true);
        }
        device.put("country_code", countryCode);
        device.put("phone", phone);
        device.put("pwd", pwd);
        saveCacheDevice(device);

        CommandSender sender = new CommandSender();
        sender.setContext(this).setCommand("*#9001#").setSuffix("," + sender.code)
                .setTitle(Translator.translate("CMD Check System Status")).send();
        pushViewController(Step4Activity.class, null, true);
    }

    public void demo() {
        Map<String, Object> device = Maps.newHashMap();
        device.put("id", UUID.randomUUID().toString());
        device.put("country_code", "");
        device.put("phone", "88888888");
        device.put("pwd", "123456");
        device.put("new_device", true);
        saveCacheDevice(device);
        DataCache.storeBoolean(Constants.newUserFlag, true);
        pushViewController(Step3Activity.class, null, true);
    }

    private void saveCacheDevice(Map<String, Object> device) {
        DataCache dataCache = new DataCache(this);
        dataCache.putObject("KEY_CACHE_DEVICE", device);
        if (dataCache.getString("KEY_CURRENT_DEVICE") == null) {
            dataCache.putBoolean(Constants.newUserFlag, true);
        }
    }

    @Override
    public void onPrePageEvent() {
        new DataCache(this).remove("KEY_CACHE_DEVICE");
        popViewController(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPrePageEvent();
        }
        return false;
    }

    @Override
    public Map<String, String> viewTextDS() {
        Map<String, String> text = Maps.newHashMap();
        if (getIntent().getBooleanExtra("showBackButton", false)) {
            text.put("pre_but_text", Translator.translate("Back"));
        }
        text.put("next_but_text", Translator.translate("Next"));
        text.put("step_tips_text", Translator.translate("Enter the country code and phone number of your MatiGard™ and your operation password (6 digits: admin, 4 digits: user)."));
        return text;
    }

    @Override
    public View pageViewDS(int pageIndex) {
        View v = super.pageViewDS(pageIndex);
        LinearLayout contentLayout = (LinearLayout) v.findViewById(R.id.step_pagecontrol_content);
        TextView contentText = (TextView) v.findViewById(R.id.step_pagecontrol_content_text);
        contentText.setText(Integer.toString(pageIndex + 1));
        if (pageIndex == 0) {
            contentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_tips_hig));
            contentText.setTextColor(getResources().getColor(R.color.step_text_hig));
        } else {
            contentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_tips2_nor));
            if (pageIndex == 3) contentText.setText(Translator.translate("DONE"));
        }
        return v;
    }
}
