/*
 * Collects a new administrator password twice and checks it. After confirmation it sends the
 * password to the device as a command and stores it in the cached device map. resetData lays out a
 * header and two password fields, and onNextPageEvent validates them, reporting each problem in a
 * dialog. textView1 comes from SmsForwardActivity; textView2 is added here for the retyped value.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;
import com.google.common.collect.Lists;

import java.util.Map;

/**
 * 修改管理员密码
 * */
@SuppressWarnings("ALL")
public class ChangeAdminPasswordActivity extends SmsForwardActivity {

  @Override
  public void onNextPageEvent() {
    // Checks run in order: an exact length of six first, then equality of the two entries. The
    // send confirmation appears only when both pass.
    final String text1 = textView1.getText().toString();
    final String text2 = textView2.getText().toString();
    // Only the length is tested here; digits are limited by the numeric input type set in
    // resetData.
    if (text1.length() != 6) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setMessage(Translator.translate("The password of Administrator should be in 6 digits"));
      dialog.setNegativeButton(Translator.translate("OK"), null);
      AlertDialog alert = dialog.show();
      TextView messageText = (TextView) alert.findViewById(android.R.id.message);
      messageText.setGravity(Gravity.CENTER);
    } else {
      if (!text1.equals(text2)) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(Translator.translate("The two passwords you entered did not match"));
        dialog.setNegativeButton(Translator.translate("OK"), null);
        AlertDialog alert = dialog.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
      } else {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(Translator.translate("Send commands"));
        dialog.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Example: "123456" gives the command "60123456#".
            String inputStr = "60" + text1 + "#";
            new CommandSender()
                .setContext(ChangeAdminPasswordActivity.this)
                .setCommand(inputStr)
                .setTitle(Translator.translate("CMD Change Admin Password"))
                .send();

            DataCache cache = new DataCache(ChangeAdminPasswordActivity.this);
            Map<String, Object> info = DeviceUtils.getCurrentDeviceMap(cache);
            // The value is stored under both "admin_pwd" and "pwd", so the general password entry
            // changes along with the admin one.
            info.put("admin_pwd", text1);
            info.put("pwd",text1);
            DeviceUtils.saveDevice(cache, info);

            // The page goes back only after Yes; No leaves the entered values in place.
            onPrePageEvent();
          }
        });
        dialog.setNegativeButton(Translator.translate("No"), null);
        AlertDialog alert = dialog.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
      }
    }
  }

  public EditText textView2;

  @Override
  public void resetData() {

    // Rows are built once; later calls only re-lay out the existing list.
    if (datas == null) {
      datas = Lists.newArrayList();

      Map<String, Object> line_data = Maps.newHashMap();
      line_data.put("view", R.layout.under_line);

      Map<String, Object> head_data = Maps.newHashMap();
      head_data.put("text", Translator.translate("Change Admin Password"));
      head_data.put("view", R.layout.textview_center_cell);

      datas.add(head_data);
      datas.add(line_data);

      Map<String, Object> text1Data = Maps.newHashMap();
      text1Data.put("view", R.layout.edittext_cell);
      text1Data.put("hint", Translator.translate("New Password"));
      datas.add(text1Data);
      datas.add(line_data);

      Map<String, Object> text2Data = Maps.newHashMap();
      text2Data.put("view", R.layout.edittext_cell);
      text2Data.put("hint", Translator.translate("Retype Password"));
      datas.add(text2Data);
      datas.add(line_data);
    }
    resetListViewLayout();

    // Child positions 2 and 4 are the two edit-text rows, in the order header, divider, field,
    // divider, field, divider. Changing that order breaks these lookups.
    textView1 = (EditText) contentView.getChildAt(2).findViewById(R.id.cellEditText);
    textView1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    textView2 = (EditText) contentView.getChildAt(4).findViewById(R.id.cellEditText);
    textView2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
  }
}
