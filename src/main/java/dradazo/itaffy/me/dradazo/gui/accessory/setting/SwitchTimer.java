/*
 * Shows four timer groups as list rows with divider rows between them, and opens a settings screen
 * for the tapped group. resetData fills the inherited datas list with maps whose "view" key names
 * a layout. getView inflates that layout and fills its icon and text from the same map.
 * onItemClick reads the row's "index" and passes it on in the launching intent's extras, which the
 * first resetData call saves.
 */
package dradazo.itaffy.me.dradazo.gui.accessory.setting;

import dradazo.itaffy.me.dradazo.gui.accessory.ListAccessoryActivity;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.util.Map;

public class SwitchTimer extends ListAccessoryActivity {
    /**
     * Positions 0 to 3 match the "index" values that resetData stores, so onItemClick can look up
     * a row's title by that index.
     */
    private String[] itemNames = { Translator.translate("Timer Group") + " 1", Translator.translate("Timer Group") + " 2", Translator.translate("Timer Group") + " 3", Translator.translate("Timer Group") + " 4"};
    private boolean isInit = true;
    private Bundle bundle;

    @Override
    public void resetData() {
        super.resetData();
        // Setup runs only on the first call, so later refreshes just rebuild rows; bundle must be
        // set here before any click, because onItemClick writes into it.
        if (isInit) {

            dbf.singleBut.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_nav_singlemode_nor), null, null, null);
            dbf.singleBut.setText(Translator.translate("Follow Timer"));
            dbf.nextBut.setVisibility(View.GONE);

            bundle = getIntent().getExtras();

            isInit = false;
        }

        // One divider map is reused for several rows; it has no "text" or "index", so tapping it
        // does nothing.
        Map<String,Object> underLine = Maps.newHashMap();
        underLine.put("view",R.layout.under_line);

        Map<String,Object> deepUnderLine = Maps.newHashMap();
        deepUnderLine.put("view",R.layout.left_margin_under_line);

        Map<String,Object> data;
        // The header cell has no text, so getView gives it a 10 dp minimum height when its layout
        // has a cellText view.
        data = Maps.newHashMap();
        data.put("view",R.layout.textview_cell);
        datas.add(data);
        datas.add(underLine);

        data = Maps.newHashMap();
        data.put("text",itemNames[0]);
        data.put("view",R.layout.arrow_cell);
        data.put("index",0);
        datas.add(data);
        datas.add(deepUnderLine);

        data = Maps.newHashMap();
        data.put("text",itemNames[1]);
        data.put("view",R.layout.arrow_cell);
        data.put("index",1);
        datas.add(data);
        datas.add(deepUnderLine);

        data = Maps.newHashMap();
        data.put("text",itemNames[2]);
        data.put("view",R.layout.arrow_cell);
        data.put("index",2);
        datas.add(data);
        datas.add(deepUnderLine);

        data = Maps.newHashMap();
        data.put("text",itemNames[3]);
        data.put("view",R.layout.arrow_cell);
        data.put("index",3);
        datas.add(data);
        datas.add(underLine);

        resetListViewLayout();

    }

    @Override
    public View getView(int position) {

        if (datas == null) return null;

        Map<String, Object> data = (Map<String,Object>)getItem(position);

        LayoutInflater inflater = LayoutInflater.from(this);

        View view = null;
        try {
            // A missing "view" key fails on unboxing, and a non-Integer value fails the cast;
            // either way the catch returns null for that row.
            int viewId = (Integer)data.get("view");
            view = inflater.inflate(viewId, null);
        } catch (Exception e) {
            return view;
        }

        try {
            ImageView imageView = (ImageView) view.findViewById(R.id.cellIcon);
            if (imageView != null) {
                // None of these rows sets "icon", so any cellIcon view is hidden.
                if (data.get("icon") != null) {
                    int iconId = (Integer) data.get("icon");
                    imageView.setImageDrawable(getResources().getDrawable(iconId));
                } else {
                    view.findViewById(R.id.cellIcon).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }

        try {
            TextView cellText = (TextView) view.findViewById(R.id.cellText);
            if (cellText != null) {
                String text = (String) data.get("text");
                if (text != null) {
                    cellText.setText(text);
                } else {
                    ((ViewGroup) view).setMinimumHeight(DensityUtil.dpToPx(this, 10));
                }
            }
        } catch (Exception e) {

        }

        return view;
    }

    @Override
    public void onItemLongClick(int position) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        Map<String,Object> data = (Map<String,Object>)getItem(position);

        // Only timer-group rows carry "index". The value is sent one-based: the row with index 2
        // sends 3, with the title from itemNames[2].
        if (data.containsKey("index")) {
            int index = (Integer)data.get("index");
            // The same bundle is reused on every click, so "index" and "title" are overwritten
            // each time.
            bundle.putInt("index",index+1);
            bundle.putString("title",itemNames[index]);
            pushViewController(SwitchTimerSetting.class,bundle,true);
        }
    }
}
