/*
 * Sends a SIM balance query built from two typed fields, reusing SmsForwardActivity's toolbar
 * setup, keyboard-height listener and textView1 field. resetData lays out a title, a carrier
 * service number field and a balance checking code field. After a Yes in the confirm dialog,
 * onNextPageEvent combines both fields into one command, sends it and calls onPrePageEvent.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;

public class SimCardBalanceActivity extends SmsForwardActivity {

    /**
     * Field for the balance checking code. resetData sets it once the rows are laid out, so
     * onNextPageEvent depends on resetData having run first.
     */
    public EditText textView2;

    @Override
    public void onNextPageEvent() {
        final String cmd1 = this.textView1.getText().toString();

        final String cmd2 = this.textView2.getText().toString();

        // If either field is empty, nothing happens: no dialog is shown and no command is sent.
        if (cmd1.length() > 0 && cmd2.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Translator.translate("Send commands"));
            builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For carrier number 1234 and code *100# this builds "balance=1234,*100#".
                    // Unlike the parent class, nothing is written to the device cache.
                    String cmd = "balance=" + cmd1 + "," + cmd2;
                    new CommandSender().setContext(SimCardBalanceActivity.this).setCommand(cmd).setShowResult(true).setTitle(Translator.translate("CMD SIM Balance")).send();
                    onPrePageEvent();
                }
            });
            builder.setNegativeButton(Translator.translate("No"), null);
            AlertDialog dialog = builder.show();
            TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
            msgText.setGravity(Gravity.CENTER);
        }


    }


    @Override
    public void resetData() {

        // The rows are built only once. A single under-line map is reused as the separator after
        // each row, giving title, line, field, line, field, line at positions 0 to 5.
        if (this.datas == null) {
            this.datas = Lists.newArrayList();
            Map<String, Object> data = Maps.newHashMap();
            data.put("view", R.layout.under_line);

            Map<String, Object> data1 = Maps.newHashMap();
            data1.put("text", Translator.translate("Sim Card Balance"));
            data1.put("view", R.layout.textview_center_cell);
            this.datas.add(data1);
            this.datas.add(data);

            Map<String, Object> data2 = Maps.newHashMap();
            data2.put("view", R.layout.edittext_cell);
            data2.put("hint", Translator.translate("Carrier Service Number"));
            this.datas.add(data2);
            this.datas.add(data);

            Map<String, Object> data3 = Maps.newHashMap();
            data3.put("view", R.layout.edittext_cell);
            data3.put("hint", Translator.translate("Balance Checking Code"));
            this.datas.add(data3);
            this.datas.add(data);

        }
        super.resetListViewLayout();



        // Children 2 and 4 are the two edit-text rows in datas order, and both get a phone-type
        // keyboard.
        this.textView1 = (EditText) this.contentView.getChildAt(2).findViewById(R.id.cellEditText);
        textView1.setInputType(InputType.TYPE_CLASS_PHONE);
        this.textView2 = (EditText) this.contentView.getChildAt(4).findViewById(R.id.cellEditText);
        textView2.setInputType(InputType.TYPE_CLASS_PHONE);

    }

}
