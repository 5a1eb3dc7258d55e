package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.gui.view.RangeSeekBar;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;

/** The panel's temperature range (-20..60 °C), kept in the current device map (temperature_min/max). */
public class TemperatureActivity extends BaseListActivity {

    private int minValue;
    private int maxValue;

    @Override
    public void resetData() {
        dbf.singleBut.setText(Translator.translate("Temperature Setting"));
        Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(new DataCache(this));
        minValue = (int) DensityUtil.getDouble(device, "temperature_min", -20);
        maxValue = (int) DensityUtil.getDouble(device, "temperature_max", 60);

        datas = Lists.newArrayList();
        Map<String, Object> underLine = Maps.newHashMap();
        underLine.put("view", R.layout.under_line);
        Map<String, Object> data = Maps.newHashMap();
        data.put("view", R.layout.textview_cell);
        data.put("text", Translator.translate("Temperature Setting"));
        datas.add(data);
        datas.add(underLine);
        data = Maps.newHashMap();
        data.put("view", R.layout.temperature_cell);
        datas.add(data);
        datas.add(underLine);
        resetListViewLayout();
    }

    @Override
    public View getView(int position) {
        final View view = super.getView(position);
        LinearLayout seekBarBox = (LinearLayout) view.findViewById(R.id.range_seek_bar);
        if (seekBarBox == null) {
            return view;
        }
        ((TextView) view.findViewById(R.id.temperature_min_text)).setText(Translator.translate("Min:"));
        ((TextView) view.findViewById(R.id.temperature_max_text)).setText(Translator.translate("Max:"));
        showValues(view);
        RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<Integer>(-20, 60, this);
        rangeSeekBar.setSelectedMinValue(minValue);
        rangeSeekBar.setSelectedMaxValue(maxValue);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer min, Integer max) {
                minValue = min;
                maxValue = max;
                showValues(view);
                DataCache dataCache = new DataCache(TemperatureActivity.this);
                Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
                device.put("temperature_min", minValue);
                device.put("temperature_max", maxValue);
                DeviceUtils.saveDevice(dataCache, device);
            }
        });
        seekBarBox.addView(rangeSeekBar);
        return view;
    }

    private void showValues(View view) {
        ((TextView) view.findViewById(R.id.temperature_min_c_value)).setText(String.valueOf(minValue));
        ((TextView) view.findViewById(R.id.temperature_min_f_value)).setText(String.valueOf(Math.round(minValue * 1.8f + 32)));
        ((TextView) view.findViewById(R.id.temperature_max_c_value)).setText(String.valueOf(maxValue));
        ((TextView) view.findViewById(R.id.temperature_max_f_value)).setText(String.valueOf(Math.round(maxValue * 1.8f + 32)));
    }
}
