package dradazo.itaffy.me.dradazo.gui;

import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.step.Step1Activity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.util.Map;

import de.greenrobot.event.EventBus;

/** The alarm panels stored in KEY_DEVICES: tap one to make it current, or add one through set-up. */
public class DeviceManageActivity extends BaseListActivity {

    @Override
    public void resetData() {
        dbf.singleBut.setText(Translator.translate("Device Manage"));
        if (datas == null) {
            datas = Lists.newArrayList();
        } else {
            datas.clear();
        }
        Map<String, Object> underLine = Maps.newHashMap();
        underLine.put("view", R.layout.under_line);

        DataCache dataCache = new DataCache(this);
        String current = dataCache.getString("KEY_CURRENT_DEVICE");
        String devices = dataCache.getString("KEY_DEVICES");
        Map<String, Object> deviceMap = devices == null ? null : new Gson().fromJson(devices, Map.class);
        if (deviceMap != null) {
            for (Map.Entry<String, Object> entry : deviceMap.entrySet()) {
                Map<String, Object> device = (Map<String, Object>) entry.getValue();
                String text = (device.get("name") == null ? "" : device.get("name") + "  ") + device.get("phone");
                if (entry.getKey().equals(current)) {
                    text += "  (" + Translator.translate("Current") + ")";
                }
                Map<String, Object> data = Maps.newHashMap();
                data.put("view", R.layout.normal_cell);
                data.put("icon", R.drawable.icon_cell_phone);
                data.put("text", text);
                data.put("device_id", entry.getKey());
                datas.add(data);
                datas.add(underLine);
            }
        }
        Map<String, Object> add = Maps.newHashMap();
        add.put("view", R.layout.arrow_cell);
        add.put("text", Translator.translate("Add Device"));
        add.put("action", "addDevice");
        datas.add(add);
        resetListViewLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String deviceId = (String) datas.get(position).get("device_id");
        if (deviceId == null) {
            super.onItemClick(parent, view, position, id);
            return;
        }
        new DataCache(this).putString("KEY_CURRENT_DEVICE", deviceId);
        EventBus.getDefault().post(new Event("EVENT_RE_INIT", null));
        popViewController(true);
    }

    public void addDevice() {
        new DataCache(this).remove("KEY_CACHE_DEVICE");
        Bundle params = new Bundle();
        params.putBoolean("showBackButton", true);
        pushViewController(Step1Activity.class, params, true);
        finish();
    }
}
