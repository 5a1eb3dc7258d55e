/*
 * Lists the smart-switch accessories from the current device map, with ON and OFF buttons in each
 * row, and supports editing and deleting them. resetData builds row maps in datas from
 * "switch_accessory", and each accessory row holds its list position under "index". getView
 * inflates each row and, for switch rows, wires the two buttons and stores them in btnMap by row
 * position. Confirming a button press calls buttonOnOnClick or buttonOffOnClick, which reload the
 * accessory, send a switch command and swap the two buttons' highlight. deleteAccessory removes
 * the entry from the stored list and, depending on the device password length, either confirms and
 * sends a delete command or only updates local data.
 */
package dradazo.itaffy.me.dradazo.gui.accessory;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.Translator;
import dradazo.itaffy.me.dradazo.event.Event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListSwitchActivity extends ListAccessoryActivity {
    /**
     * Holds each row's ON and OFF buttons under the row position plus "on" or "off", e.g. "4on"
     * and "4off" for row 4, so the handler for one button can reset the other. getView overwrites
     * a row's entries each time it inflates that row again.
     */
    private final HashMap<String, Button> btnMap = new HashMap<String, Button>();

    @SuppressWarnings("unchecked")
    @Override
    public void resetData() {
        // Rebuilds datas from the stored device map after the base class reset and ends by laying
        // the list out again.
        super.resetData();
        dbf.singleBut.setText(Translator.translate("Smart Switch"));

        DataCache dataCache = new DataCache(this);
        Map<String, Object> map = DeviceUtils.getCurrentDeviceMap(dataCache);
        // The unchecked cast relies on "switch_accessory" holding an ArrayList of maps; a missing
        // key gives null and leads to the "No Data" row.
        ArrayList<Map<String, Object>> accessoryList = (ArrayList<Map<String, Object>>) map
                .get("switch_accessory");

        Log.i("123","accessoryList = "+accessoryList);
        if (accessoryList != null && accessoryList.size() > 0) {

            Map<String, Object> cellUnderLine = Maps.newHashMap();
            cellUnderLine.put("view", R.layout.under_line);

            Map<String, Object> cellLeftMarginUnderLine = Maps.newHashMap();
            cellLeftMarginUnderLine.put("view",
                    R.layout.left_margin_under_line);

            Map<String, Object> cellTextView = Maps.newHashMap();
            cellTextView.put("view", R.layout.textview_cell);

            datas.add(cellTextView);

            datas.add(cellUnderLine);

            int size = accessoryList.size();

            // For two switches the rows are: text cell, full underline, switch 0, indented line,
            // switch 1, full underline, closing text cell.
            for (int i = 0; i < size; i++) {
                Map<String, Object> accessoryMap = accessoryList.get(i);

                Map<String, Object> cell = Maps.newHashMap();
                cell.put("text", accessoryMap.get("accessory_name"));
                // This layout carries the ON and OFF buttons that getView wires up; "index" is the
                // position in the accessory list, not in datas.
                cell.put("view", R.layout.switch_btn_sell);
                cell.put("index", i);

                datas.add(cell);

                if (i == size - 1) {
                    datas.add(cellUnderLine);
                } else {
                    datas.add(cellLeftMarginUnderLine);
                }
            }

            datas.add(cellTextView);

        } else {

            // With no switches a single centred "No Data" row is shown; it has no "index", so the
            // handlers ignore it.
            Map<String, Object> cell = Maps.newHashMap();
            cell.put("text", Translator.translate("No Data"));
            cell.put("view", R.layout.textview_center_cell);

            datas.add(cell);
        }
        resetListViewLayout();
    }

    @Override
    public void modifyAccessory(int tag) {
        if (datas == null)
            return;
        Map<String, Object> map = datas.get(tag);
        Integer index = (Integer) map.get("index");
        if (index != null) {
            DataCache dataCache = new DataCache(this);
            Map<String, Object> mapDevice = DeviceUtils
                    .getCurrentDeviceMap(dataCache);
            ArrayList<Map<String, Object>> accessoryList = (ArrayList<Map<String, Object>>) mapDevice
                    .get("switch_accessory");

            // Assumes the cached list still has an entry at index, that is, it has not changed
            // since resetData built the rows.
            Map<String, Object> accessoryMap = accessoryList.get(index);

            Bundle bundle = new Bundle();
            bundle.putBoolean("new_accessory", false);
            bundle.putString("accessory_id",
                    (String) accessoryMap.get("accessory_id"));
            bundle.putString("accessory_din_id",
                    (String) accessoryMap.get("accessory_din_id"));
            bundle.putString("accessory_name",
                    (String) accessoryMap.get("accessory_name"));
            bundle.putInt("accessory_type",
                    Constants.AccessoryType.SWITCH.ordinal());
            // The stored entry must hold "accessory_on", since unboxing a missing value throws
            // here.
            bundle.putBoolean("accessory_on",
                    (Boolean) accessoryMap.get("accessory_on"));
            bundle.putInt("index", index);

            pushViewController(EditAccessoryActivity.class, bundle, true);
        }
    }

    @Override
    public void deleteAccessory(int tag) {
        if (datas == null)
            return;
        Map<String, Object> dataMap = datas.get(tag);
        final Integer index = (Integer) dataMap.get("index");
        if (index != null) {
            // A password that is not exactly four characters leads to a confirmation dialog and a
            // delete command; a four-character password removes the entry from the stored list at
            // once, with no dialog and no command. A null password throws at length().
            final String password = DensityUtil.getDevicePwd(this);
            if (password.length() != 4) {
                AlertDialog alert = new AlertDialog.Builder(this)
                        .setMessage(Translator.translate("Send commands"))
                        .setNegativeButton(Translator.translate("No"), null)
                        .setPositiveButton(Translator.translate("Yes"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Reloads the device map when the user confirms, so the
                                        // removal works on the data stored at that moment.
                                        DataCache dataCache = new DataCache(
                                                ListSwitchActivity.this);
                                        Map<String, Object> map = DeviceUtils
                                                .getCurrentDeviceMap(dataCache);
                                        ArrayList<Map<String, Object>> accessoryList = (ArrayList<Map<String, Object>>) map
                                                .get("switch_accessory");

                                        Map<String, Object> accessoryMap = accessoryList
                                                .get(index);
                                        String accessoryDinId = (String) accessoryMap
                                                .get("accessory_din_id");
                                        // Keeps characters 1 to 10 of the din id; an id shorter
                                        // than 11 characters throws here.
                                        final String accessoryId = accessoryDinId
                                                .substring(1, 11);
                                        // intValue() picks remove(int) by position rather than
                                        // remove(Object), which would search for an equal element.
                                        accessoryList.remove(index.intValue());

                                        map.put("switch_accessory", accessoryList);
                                        // The shortened list is saved before the delete command is
                                        // sent.
                                        DeviceUtils.saveDevice(dataCache, map);

                                        String title = Translator
                                                .translate("CMD Delete Switch");
                                        String command = "AINFO=2,3,"
                                                + accessoryId;
                                        new CommandSender()
                                                .setContext(
                                                        ListSwitchActivity.this)
                                                .setCommand(command)
                                                .setShowResult(true).setTitle(title).send();
                                        // resetData touches views, so it is posted to the UI
                                        // thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                resetData();
                                            }
                                        });

                                        EventBus.getDefault().post(new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null));
                                    }
                                }).show();

                // The message view only exists once show() has built the dialog, so the centring
                // has to come after show().
                TextView textView = (TextView) alert
                        .findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);
            } else {
                // Same local removal as the confirmed path, done immediately and without sending a
                // command.
                DataCache dataCache = new DataCache(
                        ListSwitchActivity.this);
                Map<String, Object> map = DeviceUtils
                        .getCurrentDeviceMap(dataCache);
                ArrayList<Map<String, Object>> accessoryList = (ArrayList<Map<String, Object>>) map
                        .get("switch_accessory");

                Map<String, Object> accessoryMap = accessoryList
                        .get(index);
                String accessoryDinId = (String) accessoryMap
                        .get("accessory_din_id");
                final String accessoryId = accessoryDinId
                        .substring(1, 11);
                accessoryList.remove(index.intValue());

                map.put("switch_accessory", accessoryList);
                DeviceUtils.saveDevice(dataCache, map);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetData();
                    }
                });

                EventBus.getDefault().post(new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null));
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position) {

        if (datas == null)
            return null;

        // Each row is inflated afresh from the layout id in its "view" entry; no recycled view is
        // reused.
        View cellView = null;
        Map<String, Object> cellData = (Map<String, Object>) getItem(position);

        LayoutInflater layoutInflater = LayoutInflater
                .from(this);
        // If the row has no "view" value or inflation fails, the method returns null.
        try {
            cellView = layoutInflater.inflate(
                    (Integer) cellData.get("view"), null);
        } catch (Exception e) {
            return cellView;
        }

        // Each part is filled inside its own try block, so a layout lacking a view, or a value of
        // the wrong type, skips only that part.
        try {
            ImageView cellIcon = (ImageView) cellView
                    .findViewById(R.id.cellIcon);
            if (cellIcon != null) {
                // A row without "icon" hides the icon view entirely.
                if (cellData.get("icon") != null) {
                    int icon = (Integer) cellData.get("icon");
                    cellIcon.setImageDrawable(getResources().getDrawable(icon));
                } else {
                    cellView.findViewById(R.id.cellIcon).setVisibility(
                            View.GONE);
                }
            }
        } catch (Exception e) {
        }

        try {
            TextView cellText = (TextView) cellView
                    .findViewById(R.id.cellText);
            if (cellText != null) {
                String title = (String) cellData.get("text");
                // A text view whose row has no "text" is left empty, and the row gets a minimum
                // height of 10 dp instead.
                if (title != null) {
                    cellText.setText(title);
                } else {
                    ((ViewGroup) cellView).setMinimumHeight(DensityUtil.dpToPx(
                            this, 10.0F));
                }
            }
        } catch (Exception e) {
        }

        try {
            EditText cellEditText = (EditText) cellView
                    .findViewById(R.id.cellEditText);
            if (cellEditText != null) {
                String hint = (String) cellData.get("hint");
                if (hint != null) {
                    cellEditText.setHint(hint);
                }
                String text = (String) cellData.get("text");
                if (text != null) {
                    cellEditText.setText(text);
                }
            }
            // "input_type" is applied to the edit field when present; if the layout has no edit
            // field, the call throws and the catch skips it.
            if (cellData.get("input_type") != null)
                cellEditText
                        .setInputType((Integer) cellData.get("input_type"));
        } catch (Exception e) {
        }

        try {
            // For rows whose layout lacks these buttons, the calls below throw and the catch ends
            // this part.
            Button cellBtnOn = (Button) cellView
                    .findViewById(R.id.cellBtnOn);
            Button cellBtnOff = (Button) cellView
                    .findViewById(R.id.cellBtnOff);
            btnMap.put(position + "on", cellBtnOn);
            btnMap.put(position + "off", cellBtnOff);
            String title = "ON";
            title = Translator.translate(title);
            cellBtnOn.setText(title);
            cellBtnOn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on), null, null, null);
            // The button's tag keeps the row position, so the confirmation handler can find the
            // row in datas after the dialog closes.
            cellBtnOn.setTag(position);
            cellBtnOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Pressing ON only opens a confirmation; the command goes out when the user
                    // chooses Yes.
                    AlertDialog alert = new AlertDialog.Builder(ListSwitchActivity.this)
                            .setMessage(Translator.translate("Send commands"))
                            .setNegativeButton(Translator.translate("No"), null)
                            .setPositiveButton(Translator.translate("Yes"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Reads the row position back from the tag through its
                                            // string form.
                                            Integer tag = Integer.parseInt(view.getTag().toString());
                                            buttonOnOnClick(view, tag);
                                        }
                                    }).show();
                    TextView textView = (TextView) alert
                            .findViewById(android.R.id.message);
                    textView.setGravity(Gravity.CENTER);
                }
            });
            String offTitle = "OFF";
            offTitle = Translator.translate(offTitle);
            cellBtnOff.setText(offTitle);
            cellBtnOff.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off), null, null, null);
            cellBtnOff.setTag(position);
            cellBtnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // OFF works like ON: confirm first, then call buttonOffOnClick with the row
                    // position from the tag.
                    AlertDialog alert = new AlertDialog.Builder(ListSwitchActivity.this)
                            .setMessage(Translator.translate("Send commands"))
                            .setNegativeButton(Translator.translate("No"), null)
                            .setPositiveButton(Translator.translate("Yes"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Integer tag = Integer.parseInt(view.getTag().toString());
                                            buttonOffOnClick(view, tag);
                                        }
                                    }).show();
                    TextView textView = (TextView) alert
                            .findViewById(android.R.id.message);
                    textView.setGravity(Gravity.CENTER);
                }
            });
        } catch (Exception e) {
        }

        return cellView;
    }

    /**
     * Sends the ON command for the switch in row tag and highlights the pressed button. view must
     * be that row's ON button, and rows without "index" are ignored.
     */
    public void buttonOnOnClick(View view, int tag) {
        Button btn = (Button) view;
        Map<String, Object> data = datas.get(tag);
        if (data.get("index") != null) {
            Integer index = (Integer) data.get("index");
            DataCache dataCache = new DataCache(
                    ListSwitchActivity.this);
            Map<String, Object> map = DeviceUtils
                    .getCurrentDeviceMap(dataCache);
            // Looks the accessory up again in the stored device map by its list index; the row map
            // holds no din id.
            ArrayList<Map<String, Object>> accessoryList = (ArrayList<Map<String, Object>>) map
                    .get("switch_accessory");
            Map<String, Object> accessoryMap = accessoryList.get(index);
            String accessoryDinId = (String) accessoryMap
                    .get("accessory_din_id");
            // Keeps characters 1 to 10 of the din id, which needs at least 11 characters.
            String accessoryId = accessoryDinId.substring(1, 11);

            String title = Translator.translate("CMD Set Switch ON");
            // The ON and OFF commands differ only in their last field, "*11" here and "*10" in
            // buttonOffOnClick.
            String command = "AISW=" + accessoryId + ",0,*11";

            new CommandSender().setContext(ListSwitchActivity.this).setCommand(command).setShowResult(true).setTitle(title).send();

            // The highlight is applied right after send() returns, with no result checked in this
            // method.
            btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on_hl), null, null, null);
            btn.setTextColor(Color.rgb(73, 140, 217));
            try {
                // Resets the OFF button of the same row through btnMap; if it is absent, the
                // exception is printed and only the ON button changes.
                Button btnOff = btnMap.get(tag + "off");
                btnOff.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off), null, null, null);
                btnOff.setTextColor(Color.BLACK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of buttonOnOnClick: sends the OFF command for row tag, highlights the pressed OFF
     * button and resets the row's ON button.
     */
    public void buttonOffOnClick(View view, int tag) {
        Button btn = (Button) view;
        Map<String, Object> data = datas.get(tag);
        if (data.get("index") != null) {
            Integer index = (Integer) data.get("index");
            DataCache dataCache = new DataCache(
                    ListSwitchActivity.this);
            Map<String, Object> map = DeviceUtils
                    .getCurrentDeviceMap(dataCache);
            ArrayList<Map<String, Object>> accessoryList = (ArrayList<Map<String, Object>>) map
                    .get("switch_accessory");
            Map<String, Object> accessoryMap = accessoryList.get(index);
            String accessoryDinId = (String) accessoryMap
                    .get("accessory_din_id");
            // Keeps characters 1 to 10 of the din id, which needs at least 11 characters.
            String accessoryId = accessoryDinId.substring(1, 11);

            String title = Translator.translate("CMD Set Switch OFF");
            String command = "AISW=" + accessoryId + ",0,*10";

            new CommandSender().setContext(ListSwitchActivity.this).setCommand(command).setShowResult(true).setTitle(title).send();

            // Uses the highlighted OFF drawable and the same blue text as the ON case.
            btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_off_hl), null, null, null);
            btn.setTextColor(Color.rgb(73, 140, 217));
            try {
                // Looks up this row's ON button by the key tag + "on"; if it is absent, the
                // exception is printed and the ON button is left as it was.
                Button btnOn = btnMap.get(tag + "on");
                btnOn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.but_cell_switch_on), null, null, null);
                btnOn.setTextColor(Color.BLACK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
