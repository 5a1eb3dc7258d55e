package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/** One of the panel's four alarm clocks (extra "index"): on/off, time, repeat mode. Kept in the device map only. */
public class AlarmClockActivity extends BaseListActivity {

    private static final String[] MODES = {"Once", "Every day", "Weekdays", "Weekends"};

    private Map<String, Object> clock() {
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(new DataCache(this));
        List<Map<String, Object>> clocks = (List<Map<String, Object>>) device.get("alarm_clock_setting");
        int index = getIntent().getIntExtra("index", 0);
        if (clocks == null || clocks.size() <= index) {
            return Maps.newHashMap();
        }
        return clocks.get(index);
    }

    private void saveClock(String key, Object value) {
        DataCache dataCache = new DataCache(this);
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
        List<Map<String, Object>> clocks = (List<Map<String, Object>>) device.get("alarm_clock_setting");
        if (clocks == null) {
            clocks = Lists.newArrayList();
        }
        while (clocks.size() < 4) {
            Map<String, Object> alarm = Maps.newHashMap();
            alarm.put("alarm_clock_on", false);
            alarm.put("alarm_clock_time", "00:00");
            alarm.put("alarm_clock_mode", "1");
            clocks.add(alarm);
        }
        clocks.get(getIntent().getIntExtra("index", 0)).put(key, value);
        device.put("alarm_clock_setting", clocks);
        DeviceUtils.saveDevice(dataCache, device);
    }

    private int mode(Map<String, Object> clock) {
        try {
            int mode = Integer.parseInt(DensityUtil.getString(clock, "alarm_clock_mode", "1"));
            return Math.max(0, Math.min(3, mode));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void resetData() {
        dbf.singleBut.setText(Translator.translate("Edit Alarm") + "(" + (getIntent().getIntExtra("index", 0) + 1) + ")");
        Map<String, Object> clock = clock();
        String time = clock.get("alarm_clock_time") == null ? "00:00" : clock.get("alarm_clock_time").toString();

        datas = Lists.newArrayList();
        Map<String, Object> underLine = Maps.newHashMap();
        underLine.put("view", R.layout.under_line);

        Map<String, Object> data = Maps.newHashMap();
        data.put("view", R.layout.switch_cell);
        data.put("icon", R.drawable.icon_cell_clock);
        data.put("text", Translator.translate("Alarm Clock"));
        data.put("switch_on", Boolean.TRUE.equals(clock.get("alarm_clock_on")));
        datas.add(data);
        datas.add(underLine);

        data = Maps.newHashMap();
        data.put("view", R.layout.arrow_cell);
        data.put("text", Translator.translate("Time") + ": " + time);
        data.put("action", "setTime");
        datas.add(data);
        datas.add(underLine);

        data = Maps.newHashMap();
        data.put("view", R.layout.arrow_cell);
        data.put("text", Translator.translate("Mode") + ": " + Translator.translate(MODES[mode(clock)]));
        data.put("action", "setMode");
        datas.add(data);
        datas.add(underLine);
        resetListViewLayout();
    }

    @Override
    public void switchOnClick(View view, int position) {
        saveClock("alarm_clock_on", ((ToggleButton) view).isChecked());
    }

    public void setTime() {
        String time = clock().get("alarm_clock_time") == null ? "00:00" : clock().get("alarm_clock_time").toString();
        String[] parts = time.split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                saveClock("alarm_clock_time", String.format("%02d:%02d", hourOfDay, minute));
                resetData();
            }
        }, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), true).show();
    }

    public void setMode() {
        String[] items = new String[MODES.length];
        for (int i = 0; i < MODES.length; i++) {
            items[i] = Translator.translate(MODES[i]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Translator.translate("Mode"));
        builder.setSingleChoiceItems(items, mode(clock()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveClock("alarm_clock_mode", String.valueOf(which));
                dialog.dismiss();
                resetData();
            }
        });
        builder.setNegativeButton(Translator.translate("Cancel"), null);
        builder.show();
    }
}
