/*
 * Lets the user confirm one follow mode for a switch and send it as an "AISW=" command. resetData
 * reads the extras passed in by SwitchSeptActivity and builds the list rows. For the keys ",4,6"
 * and ",4,8" it also adds a sensor header and two checkable rows, and tapping one of those rows
 * replaces key. getView wires the switch toggle and registers each row's check image in
 * imageViewMap, which onItemClick and tag then use to keep a single row checked. The toggle sets
 * modecode. Save opens a confirm dialog that builds the command from dinID, controlCode, modecode,
 * key and sometimes the sensor id, sends it and goes back.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

public class SwitchSendActivity extends BaseListActivity {

    /**
     * Row-map key holding the follow key a checkable row selects; onItemClick copies it into key.
     */
    private static final String CHECKKEY = "checkkey";
    private String key;
    private String dinID;
    private String sensorDinID;
    private String switchname;
    private String modecode;
    private Bundle bundle;
    private String sensorName;
    /**
     * Fixed segment placed between the shortened hub id and modecode in every command built here.
     */
    private String controlCode = ",1,0,2";
    /**
     * Position of the row whose check image is showing; it stays -1 until getView registers the
     * first image.
     */
    private int tag = -1;
    /**
     * Maps the first two characters of key to the mode segment of the command; "no" is the entry
     * used while the toggle is off, and ",1" maps to the same value.
     */
    private HashMap<String, String> modeMap = new HashMap<String, String>();
    /**
     * Check images keyed by list position as a string, filled as getView creates rows.
     */
    private HashMap<String, ImageView> imageViewMap = new HashMap<String, ImageView>();
    private String followTitle;

    @Override
    public void resetData() {
        super.resetData();

        modeMap.put("no", ",0000");
        modeMap.put(",1", ",0000");
        modeMap.put(",2", ",0001");
        modeMap.put(",4", ",1000");

        bundle = getIntent().getExtras();
        if (bundle != null) {
            key = bundle.getString("followkey");
            Log.i("123", "key = " + key);
            dinID = bundle.getString("dinID");
            Log.i("123", "dinID = " + dinID);
            sensorDinID = bundle.getString("sensorDinID");
            Log.i("123", "sensorDinID = " + sensorDinID);
            switchname = bundle.getString("switchname");
            if (bundle.getString("sensorName") != null) {
                sensorName = bundle.getString("sensorName");
            }
            followTitle = bundle.getString("KEY_FOLLOW_TITLE");
        }

        // Starts in the off mode; only switchOnClick changes it, so saving without touching the
        // toggle sends ",0000".
        modecode = modeMap.get("no");

        // Rows are built only once; a later call with datas already set keeps the existing rows.
        if (datas == null) {
            datas = Lists.newArrayList();

            Map under_line = Maps.newHashMap();
            under_line.put("view", R.layout.under_line);

            Map textview = Maps.newHashMap();
            textview.put("view", R.layout.textview_cell);
            textview.put("text", followTitle);
            datas.add(textview);
            datas.add(under_line);

            Map switchcell = Maps.newHashMap();
            switchcell.put("text", switchname);
            switchcell.put("view", R.layout.switch_cell);
            datas.add(switchcell);
            datas.add(under_line);

            // Only these two keys get a sensor section. The header shows the type name for
            // characters 1 and 2 of sensorDinID plus the sensor name, followed by two checkable
            // rows, e.g. ",4,6" and ",4,7". Any other key shows just the title and the switch row.
            if (key.equals(",4,6")) {
                Map textcell = Maps.newHashMap();
                textcell.put("view", R.layout.textview_cell);
                textcell.put("text", DeviceUtils.getDeviceTypeName(sensorDinID.substring(1, 3)) + " : " + sensorName);
                datas.add(textcell);
                datas.add(under_line);

                Map low = Maps.newHashMap();
                low.put("text", Translator.translate("Low Water Level"));
                low.put("view", R.layout.switch_chk_cell);
                low.put(CHECKKEY, ",4,6");
                datas.add(low);
                datas.add(under_line);

                Map normal = Maps.newHashMap();
                normal.put("text", Translator.translate("Normal Water Level"));
                normal.put("view", R.layout.switch_chk_cell);
                normal.put(CHECKKEY, ",4,7");
                datas.add(normal);
                datas.add(under_line);
            } else if (key.equals(",4,8")) {
                Map textcell = Maps.newHashMap();
                textcell.put("view", R.layout.textview_cell);
                textcell.put("text", DeviceUtils.getDeviceTypeName(sensorDinID.substring(1, 3)) + " : " + sensorName);
                datas.add(textcell);
                datas.add(under_line);

                Map low = Maps.newHashMap();
                low.put("text", Translator.translate("Door Open"));
                low.put("view", R.layout.switch_chk_cell);
                low.put(CHECKKEY, ",4,8");
                datas.add(low);
                datas.add(under_line);

                Map normal = Maps.newHashMap();
                normal.put("text", Translator.translate("Door Close"));
                normal.put("view", R.layout.switch_chk_cell);
                normal.put(CHECKKEY, ",4,9");
                datas.add(normal);
                datas.add(under_line);
            }
        }
        resetListViewLayout();
    }

    @Override
    public void resetUI() {
        dbf.nextBut.setVisibility(View.VISIBLE);
        dbf.nextBut.setText(Translator.translate("Save"));
        // The right padding is 10dp converted to pixels for this screen's density.
        int padding = DensityUtil.dpToPx(this, 10.0F);
        dbf.nextBut.setPadding(0, 0, padding, 0);
    }

    @Override
    public void onNextPageEvent() {
        Log.i("123", "onNextPageEvent");

        // Nothing is sent until the user confirms; "No" has no listener and only dismisses the
        // dialog.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(Translator.translate("Send commands"));

        alertDialog.setPositiveButton(Translator.translate("Yes"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String cmd = null;
                        // The number after the last comma decides whether the sensor id is
                        // appended. For ",4,3", 3 < 6 gives "AISW=" + dinID chars 1–10 + ",1,0,2"
                        // + modecode + ",4,3". For ",4,8", 8 ≥ 6, so "," + sensorDinID without its
                        // first character is added at the end.
                        if (Integer.valueOf(key.substring(key.lastIndexOf(",") + 1)) < 6) {
                            cmd = "AISW=" + dinID.substring(1, 11) + controlCode + modecode
                                    + key;
                            Log.i("123", "cmd = " + cmd);
                        } else {
                            cmd = "AISW=" + dinID.substring(1, 11) + controlCode + modecode
                                    + key + "," + sensorDinID.substring(1);
                            Log.i("123", "cmd = " + cmd);
                        }
                        if (cmd != null) {
                            new CommandSender().setContext(SwitchSendActivity.this).setCommand(cmd)
                                    .setTitle(Translator.translate("CMD Set SMS Forward")).setShowProgress(true)
                                    .send();
                            // The screen is left right after the send starts, without waiting for
                            // a result.
                            onPrePageEvent();
                        }
                    }
                });

        alertDialog.setNegativeButton(Translator.translate("No"), null);
        AlertDialog alert = alertDialog.show();
        // The message view exists only after show(), so centring has to follow it.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    @Override
    public View getView(int position) {
        View v = super.getView(position);

        // An exception while wiring the toggle is printed and does not stop the image step below.
        try {
            ToggleButton btn = (ToggleButton) v.findViewById(R.id.cellSwitch);
            if (btn != null) {
                // The listener reads the row position back from the tag.
                btn.setTag(position);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int position = Integer.parseInt(v.getTag().toString());
                        switchOnClick(v, position);
                    }
                });
                btn.setChecked((Boolean) datas.get(position).get("switch_on"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            ImageView imageView = (ImageView) v.findViewById(R.id.cellImage);
            // The first image registered becomes visible and is recorded as the selected row, and
            // every later one starts hidden. A row without cellImage throws at setVisibility
            // before the put, so it is never added to the map.
            if (imageViewMap.size() == 0) {
                imageView.setVisibility(View.VISIBLE);
                tag = position;
            } else {
                imageView.setVisibility(View.GONE);
            }
            imageViewMap.put(String.valueOf(position), imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return v;
    }

    @Override
    public void switchOnClick(View v, int position) {
        boolean on = ((ToggleButton) v).isChecked();
        if (on) {
            // Example: toggle on with key ",4,8" takes prefix ",4" and gives ",1000", while ",2"
            // gives ",0001". modecode is not recomputed when onItemClick changes key, but both
            // checkable keys in each section share the ",4" prefix.
            modecode = modeMap.get(key.substring(0, 2));
            Log.i("123", "isChecked position = " + position + "modecode = " + modecode);
        } else {
            modecode = modeMap.get("no");
            Log.i("123", "noChecked position = " + position + "modecode = " + modecode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        Log.i("123", "onItemClick position = " + position);

        // Only rows with a registered check image are selectable; taps on any other row stop here.
        ImageView imageView = imageViewMap.get(String.valueOf(position));
        boolean checkable = (imageViewMap.size() != 0) & (null != imageView);
        if (!checkable)
            return;

        // Hiding the previous image first keeps exactly one row checked.
        if (tag != -1) {
            ImageView item = imageViewMap.get(String.valueOf(tag));
            item.setVisibility(View.GONE);
        }

        tag = position;
        imageView.setVisibility(View.VISIBLE);

        // Example: tapping "Normal Water Level" makes key ",4,7", and because 7 ≥ 6 the sensor id
        // is later appended to the command.
        key = (String) datas.get(position).get(CHECKKEY);
        Log.i("123", "onclick key = " + key);
    }

}
