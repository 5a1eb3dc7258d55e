/*
 * Sets the operation password kept for the current device in the cached map, with no command sent
 * to the device. onNextPageEvent validates the single field built by resetData. It then saves the
 * value under "pwd", posts a re-init event on the default EventBus and closes the page.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;
import com.google.common.collect.Lists;

import java.util.Map;

/**
 * 修改本地密码
 * */
@SuppressWarnings("ALL")
public class ChangeLocalPasswordActivity extends SmsForwardActivity {


  @Override
  public void onNextPageEvent() {
    final String text1 = textView1.getText().toString();
    // Empty input gets its own prompt; any length other than 4 or 6 gets the length message
    // instead.
    if (text1.length() == 0) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setMessage(Translator.translate("Please Input Device Password"));
      dialog.setNegativeButton(Translator.translate("OK"), null);
      AlertDialog alert = dialog.show();
      TextView messageText = (TextView) alert.findViewById(android.R.id.message);
      messageText.setGravity(Gravity.CENTER);
    } else if (text1.length() != 4 && text1.length() != 6) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setMessage(Translator.translate("The password should be in 4 or 6 digits"));
      dialog.setNegativeButton(Translator.translate("OK"), null);
      AlertDialog alert = dialog.show();
      TextView messageText = (TextView) alert.findViewById(android.R.id.message);
      messageText.setGravity(Gravity.CENTER);
    } else {
      DataCache cache = new DataCache(ChangeLocalPasswordActivity.this);
      Map<String, Object> info = DeviceUtils.getCurrentDeviceMap(cache);
      info.put("pwd", text1);
      DeviceUtils.saveDevice(cache, info);
      // Posted after the save, so the new value is already in the cache when the event goes out.
      EventBus.getDefault().post(new Event("EVENT_RE_INIT", null));
      popViewController(true);
    }
  }

  @Override
  public void resetData() {
    if (datas == null) {
      datas = Lists.newArrayList();

      Map<String, Object> line_data = Maps.newHashMap();
      line_data.put("view", R.layout.under_line);

      Map<String, Object> head_data = Maps.newHashMap();
      head_data.put("text", Translator.translate("Modify operation password"));
      head_data.put("view", R.layout.textview_center_cell);

      datas.add(head_data);
      datas.add(line_data);

      Map<String, Object> text1Data = Maps.newHashMap();
      text1Data.put("view", R.layout.edittext_cell);
      text1Data.put("hint", Translator.translate("New Password"));
      datas.add(text1Data);
      datas.add(line_data);
    }
    resetListViewLayout();

    // Position 2 is the only edit-text row, after the header and its divider.
    textView1 = (EditText) contentView.getChildAt(2).findViewById(R.id.cellEditText);
    textView1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    // Caps typing at six characters, the longest length onNextPageEvent accepts.
    textView1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
  }
}
