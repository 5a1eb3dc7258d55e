/*
 * Keeps six arming-timer slots for the current device in the cached device map and shows them as a
 * list of time-and-switch rows grouped under Arm, Home Arm and Disarm headers. resetData builds
 * the rows from the cached "arming_timer" list. Tapping a row opens a time picker whose listener
 * writes the new time back to the cache. Toggling a switch asks for confirmation before setArmTime
 * sends a command and stores the on/off flag. Each slot row carries its slot number under "index",
 * which links the row to its cache entry.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 布防定时器
 * */
@SuppressWarnings("ALL")
public class ArmingTimerActivity extends BaseListActivity {

  @Override
  public void resetData() {
    // The device map is read fresh from the cache on every rebuild, so edits saved by the handlers
    // below appear the next time this runs.
    DataCache cache = new DataCache(this);
    Map<String, Object> info = DeviceUtils.getCurrentDeviceMap(cache);
    List<Map<String, Object>> armArray;
    // First use seeds six slots, all off. Slot i gets hour timeValue[i % 2], so even slots start
    // at 00:00 and odd slots at 08:00. The seeded list is saved at once so the handlers can find
    // "arming_timer".
    if (!info.containsKey("arming_timer")) {
      //如果没有就初始化
      armArray = Lists.newArrayList();
      for (int i = 0; i < 6; i++) {
        Map<String, Object> data = Maps.newHashMap();
        data.put("arming_time", String.format("%02d:00", timeValue[i % 2]));
        data.put("arming_time_on", false);
        armArray.add(data);
      }
      info.put("arming_timer", armArray);
      DeviceUtils.saveDevice(cache, info);
    } else {
      armArray = (ArrayList<Map<String, Object>>) info.get("arming_timer");
    }
    dbf.singleBut.setText(Translator.translate("Arming Timer"));

    // One divider map is reused for every separator row; it has no "index", so taps on it are
    // ignored.
    Map<String, Object> line_data = Maps.newHashMap();
    line_data.put("view", R.layout.under_line);

    Map<String, Object> foot_data = Maps.newHashMap();
    foot_data.put("view", R.layout.textview_cell);

    // An existing list is cleared rather than replaced, so the rebuilt rows go into the same list
    // object.
    if (datas == null) {
      datas = Lists.newArrayList();
    } else {
      datas.clear();
    }

    datas.add(line_data);
    // Slots come in pairs: 0–1 under Arm, 2–3 under Home Arm and 4–5 under Disarm, with a header
    // and a divider before each pair. With six slots the rows run: divider, Arm header, divider,
    // slot 0, divider, slot 1, divider, Home Arm header, and so on, ending with the footer.
    for (int i = 0; i < armArray.size(); i++) {
      if (i == 0) {
        Map<String, Object> title = Maps.newHashMap();
        title.put("text", Translator.translate("Arm"));
        title.put("view", R.layout.textview_left_cell);
        datas.add(title);
        datas.add(line_data);

      }

      if (i == 2) {
        Map<String, Object> title = Maps.newHashMap();
        title.put("text", Translator.translate("Home Arm"));
        title.put("view", R.layout.textview_left_cell);
        datas.add(title);
        datas.add(line_data);
      }

      if (i == 4) {
        Map<String, Object> title = Maps.newHashMap();
        title.put("text", Translator.translate("Disarm"));
        title.put("view", R.layout.textview_left_cell);
        datas.add(title);
        datas.add(line_data);
      }
      Map<String, Object> arm = armArray.get(i);
      // Row maps are new maps holding the slot's time and flag. Editing a row's "text" does not
      // change the cached slot, so the handlers write to the cache separately.
      Map<String, Object> data = Maps.newHashMap();
      data.put("text", arm.get("arming_time"));
      data.put("switch_on", arm.get("arming_time_on"));
      data.put("view", R.layout.switch_cell);
      // This is the slot number (0–5), not the row's position in datas.
      data.put("index", i);
      datas.add(data);
      datas.add(line_data);
    }

    datas.add(foot_data);
    resetListViewLayout();
  }


  /**
   * Set by onItemClick and read later by the time-picker callbacks, so they always refer to the
   * most recently tapped row.
   */
  Map<String, Object> clickItem;
  View clickView;
  /**
   * Starting hours for newly seeded slots, alternating by slot parity.
   */
  private int[] timeValue = new int[]{0, 8};

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (datas == null) return;
    // Only slot rows have an "index"; dividers, headers and the footer return here without opening
    // a picker.
    clickItem = datas.get(position);
    if (!clickItem.containsKey("index")) {
      return;
    }
    clickView = view;
    // The row text must be "HH:MM". Its two parts become the picker's starting hour and minute,
    // shown in 24-hour mode.
    String[] time = ((String) clickItem.get("text")).split(":");
    TimePickerDialog timePicker = new TimePickerDialog(
        this,
        new TimePickerDialog.OnTimeSetListener() {
          // Counts handled calls for this picker. After the first call onTimeSet returns at once,
          // so one picker can change the slot only once.
          int show_dialog = 0;

          @Override
          public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (show_dialog != 0) {
              return;
            }

            // Example: 7 h 5 min gives "07:05".
            final String text = String.format("%02d:%02d", hourOfDay, minute);
            final int arm_index = (int) clickItem.get("index");
            DataCache cache = new DataCache(ArmingTimerActivity.this);
            Map<String, Object> info = DeviceUtils.getCurrentDeviceMap(cache);

            List<Object> armArray = (ArrayList<Object>) info.get("arming_timer");
            Map<String, Object> armData = (Map<String, Object>) armArray.get(arm_index);

            // When the slot's timer is on, the new time must also reach the device, so nothing
            // changes until the user confirms. When it is off, the time is only stored locally.
            if ((Boolean) armData.get("arming_time_on")) {//定时已打开情况下
              AlertDialog.Builder dialog = new AlertDialog.Builder(ArmingTimerActivity.this);
              dialog.setMessage(Translator.translate("Send commands"));
              dialog.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  clickItem.put("text", text);
                  ((TextView) clickView.findViewById(R.id.cellText)).setText(text);

                  // The cache is read again at confirmation time instead of reusing the map read
                  // before the dialog.
                  DataCache cache = new DataCache(ArmingTimerActivity.this);
                  Map<String, Object> info = DeviceUtils.getCurrentDeviceMap(cache);
                  List<Object> armArray = (ArrayList<Object>) info.get("arming_timer");
                  Map<String, Object> armData = (Map<String, Object>) armArray.get(arm_index);
                  armData.put("arming_time", text);
                  armArray.set(arm_index, armData);
                  info.put("arming_timer", armArray);
                  DeviceUtils.saveDevice(cache, info);

                  // The command is "5", then the slot number plus one, then a group digit (1 for
                  // slots 0–1, 2 for 2–3, 3 for 4–5), then the time without its colon, then "#".
                  // Example: slot 3 at 08:30 gives "5" + "4" + "2" + "0830" + "#" = "5420830#".
                  String send_text = text.replace(":", "");
                  String outStr = "";
                  if (arm_index < 2) {
                    outStr += "1";
                  } else {
                    if (arm_index < 4) {
                      outStr += "2";
                    } else {
                      outStr += "3";
                    }
                  }
                  outStr = "5" + String.valueOf(arm_index + 1) + outStr + send_text + "#";

                  new CommandSender()
                      .setContext(ArmingTimerActivity.this)
                      .setCommand(outStr)
                      .setTitle(Translator.translate("CMD Set Arming Timer"))
                      .send();
                }
              });
              dialog.setNegativeButton(Translator.translate("No"), null);
              AlertDialog alert = dialog.show();
              TextView messageText = (TextView) alert.findViewById(android.R.id.message);
              messageText.setGravity(Gravity.CENTER);
            } else {
              // Timer off: the row, the on-screen cell and the cache are updated, and no command
              // is sent.
              clickItem.put("text", text);
              ((TextView) clickView.findViewById(R.id.cellText)).setText(text);
              armData.put("arming_time", text);
              armArray.set(arm_index, armData);
              info.put("arming_timer", armArray);
              DeviceUtils.saveDevice(cache, info);
            }
            // Counted whether or not the confirmation was accepted.
            show_dialog++;
          }
        },
        Integer.valueOf(time[0]).intValue(),
        Integer.valueOf(time[1]).intValue(),
        true
    );

    timePicker.show();
  }

  @Override
  public void switchOnClick(View switchButton, final int index) {
    // The toggle has already flipped when this runs, so isChecked is the state the user is asking
    // for.
    final ToggleButton switchB = (ToggleButton) switchButton;
    AlertDialog.Builder dialog = new AlertDialog.Builder(ArmingTimerActivity.this);
    dialog.setMessage(Translator.translate("Send commands"));
    dialog.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        setArmTime(index, switchB.isChecked());
      }
    });
    dialog.setNegativeButton(Translator.translate("No"), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Declining flips the toggle back so it matches the stored flag again.
        switchB.setChecked(!switchB.isChecked());
      }
    });
    final AlertDialog dialog2 = dialog.show();
    // Back dismisses the dialog and reverts the toggle, like No. The listener returns true for
    // every key, so no key reaches the dialog's own handling.
    dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          dialog2.dismiss();
          switchB.setChecked(!switchB.isChecked());
        }
        return true;
      }
    });
    // Touching outside must not dismiss, since that would leave the toggle flipped without
    // reverting it.
    dialog2.setCanceledOnTouchOutside(false);
    TextView messageText = (TextView) dialog2.findViewById(android.R.id.message);
    messageText.setGravity(Gravity.CENTER);

  }

  /**
   * Sends the on/off command for the row at position index in datas and stores the flag in the
   * cached slot named by that row's "index". The same position picks the on-screen child view. The
   * work runs only when that view has a cellText field and the row has text.
   */
  public void setArmTime(int index, boolean onOff) {
    Map<String, Object> data = datas.get(index);
    int index_onOff = (int) data.get("index");
    View view = contentView.getChildAt(index);

    try {
      TextView textField = (TextView) view.findViewById(R.id.cellText);
      if (textField != null) {
        String textType = (String) data.get("text");

        if (textType != null) {
          String output = "";
          int index2 = (int) data.get("index");
          // Turning on sends the full time command, built as in the time-picker path. Turning off
          // sends only "5", the slot number plus one and "#"; for example, slot 4 gives "55#".
          if (onOff) {
            textType = textType.replace(":", "");
            if (index_onOff < 2) {
              output += "1";
            } else {
              if (index_onOff < 4) {
                output += "2";
              } else {
                output += "3";
              }
            }
            output = "5" + String.valueOf(index2 + 1) + output + textType + "#";
          } else {
            output = "5" + String.valueOf(index2 + 1) + "#";
          }
          new CommandSender()
              .setContext(ArmingTimerActivity.this)
              .setCommand(output)
              .setTitle(Translator.translate("CMD Set Arming Timer"))
              .send();
          // The flag is stored after the command has been handed to CommandSender.
          final DataCache cache = new DataCache(ArmingTimerActivity.this);
          Map<String, Object> info = DeviceUtils.getCurrentDeviceMap(cache);

          List<Object> armArray = (ArrayList<Object>) info.get("arming_timer");
          Map<String, Object> armData = (Map<String, Object>) armArray.get(index2);
          armData.put("arming_time_on", onOff);
          armArray.set(index2, armData);

          info.put("arming_timer", armArray);
          DeviceUtils.saveDevice(cache, info);
        }
      }
    } catch (Exception e) {
    }
  }

}
