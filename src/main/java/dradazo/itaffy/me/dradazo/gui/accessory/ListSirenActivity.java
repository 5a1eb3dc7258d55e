/*
 * Lists the siren accessories stored in the current device map as list rows, and lets the user
 * open one for editing or delete it. resetData turns the "siren_accessory" list into row maps in
 * datas, and each accessory row keeps its position in that list under "index". modifyAccessory and
 * deleteAccessory take a row position, read that index back and look the accessory up again in a
 * freshly loaded device map. Deleting saves the shortened list, sends a delete command, rebuilds
 * the rows and posts a refresh event.
 */
package dradazo.itaffy.me.dradazo.gui.accessory;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;
import dradazo.itaffy.me.dradazo.event.Event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

public class ListSirenActivity extends ListAccessoryActivity {


    /**
     * Rebuilds datas from the stored device map after the base class reset, then lays the list out
     * again.
     */
    @Override
    public void resetData() {
        super.resetData();

        dbf.singleBut.setText(Translator.translate("Siren"));

        DataCache dataCache = new DataCache(this);
        Map<String, Object> map = DeviceUtils.getCurrentDeviceMap(dataCache);
        // The unchecked cast relies on "siren_accessory" holding an ArrayList of maps; a missing
        // key gives null, which falls into the "No Data" branch.
        ArrayList<Map<String, Object>> accessoryList = (ArrayList<Map<String, Object>>) map
                .get("siren_accessory");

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
            // For three sirens the rows added here are: text cell, full underline, siren 0,
            // indented line, siren 1, indented line, siren 2, full underline, then the closing
            // text cell.
            for (int i = 0; i < size; i++) {
                Map<String, Object> accessoryMap = accessoryList.get(i);

                Map<String, Object> cell = Maps.newHashMap();
                cell.put("text", accessoryMap.get("accessory_name"));
                cell.put("view", R.layout.arrow_cell);
                // "index" is the position in the accessory list, not in datas; header and
                // separator rows lack it, which is how the handlers tell accessory rows apart.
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

            // An empty or missing list shows one centred "No Data" row with no "index", so edit
            // and delete do nothing for it.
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
        // tag is a row position in datas; the accessory itself is reloaded from the cache, because
        // the row holds only its name and index.
        Map<String, Object> map = datas.get(tag);
        Integer index = (Integer) map.get("index");
        if (index != null) {
            DataCache dataCache = new DataCache(this);
            Map<String, Object> mapDevice = DeviceUtils
                    .getCurrentDeviceMap(dataCache);
            ArrayList<Map<String, Object>> accessoryList = (ArrayList<Map<String, Object>>) mapDevice
                    .get("siren_accessory");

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
            // The type is passed as the enum ordinal, so the editing screen must decode it with
            // the same ordering.
            bundle.putInt("accessory_type",
                    Constants.AccessoryType.SIREN.ordinal());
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
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(Translator.translate("Send commands"))
                    .setNegativeButton(Translator.translate("No"), null)
                    .setPositiveButton(Translator.translate("Yes"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Reloads the device map inside the Yes handler, so the
                                    // removal works on what is stored when the user confirms.
                                    DataCache dataCache = new DataCache(
                                            ListSirenActivity.this);
                                    Map<String, Object> map = DeviceUtils
                                            .getCurrentDeviceMap(dataCache);
                                    ArrayList<Map<String, Object>> accessoryList = (ArrayList<Map<String, Object>>) map
                                            .get("siren_accessory");

                                    Map<String, Object> accessoryMap = accessoryList
                                            .get(index);
                                    String accessoryDinId = (String) accessoryMap
                                            .get("accessory_din_id");
                                    // Keeps characters 1 to 10 of the din id for the command; an
                                    // id shorter than 11 characters throws here.
                                    final String accessoryId = accessoryDinId
                                            .substring(1, 11);
                                    // intValue() selects remove(int) by position; passing the
                                    // Integer itself would call remove(Object) and look for an
                                    // equal element instead.
                                    accessoryList.remove(index.intValue());

                                    map.put("siren_accessory", accessoryList);
                                    // The stored list is already shortened before the command is
                                    // sent.
                                    DeviceUtils.saveDevice(dataCache, map);

                                    String title = Translator
                                            .translate("CMD Delete Siren");
                                    String command = "AINFO=2,4," + accessoryId;
                                    new CommandSender().setContext(
                                            ListSirenActivity.this).setCommand(
                                            command).setShowResult(true).setTitle(title).send();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetData();
                                        }
                                    });

                                    EventBus.getDefault().post(new Event("EVENT_REFRESH_MANAGE_FRAGMENT", null));

                                }
                            }).show();
            // The message view exists only after show() has created the dialog content, so the
            // centring has to come after show().
            TextView textView = (TextView) alert
                    .findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);

        }
    }
}
