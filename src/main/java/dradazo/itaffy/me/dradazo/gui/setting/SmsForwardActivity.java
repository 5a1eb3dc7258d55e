/*
 * Lets the user set an SMS forward number, prefilled from the cached device's "sms_forward" entry.
 * After confirmation it sends the number as a command and stores it back in the cache. resetData
 * builds the rows and binds textView1, which onNextPageEvent then reads. onCreate watches layout
 * changes to judge whether the soft keyboard is open, and calls onSingleModelEvent with false when
 * it is and true when it is not. SimCardBalanceActivity extends this class and reuses resetUI,
 * onCreate and textView1.
 */
package dradazo.itaffy.me.dradazo.gui.setting;

import dradazo.itaffy.me.dradazo.fragment.MainBaseFragment;
import dradazo.itaffy.me.dradazo.gui.BaseListActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;

public class SmsForwardActivity extends BaseListActivity {

    public View activityRootView;

    /**
     * The number field, found after layout as child 2 of contentView. onNextPageEvent reads it, so
     * resetData must run first.
     */
    public EditText textView1;

    @Override
    public void resetUI() {
        // Clears any icons on the toolbar buttons and turns the next button into a Save button.
        dbf.singleBut.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        this.dbf.nextBut.setVisibility(View.VISIBLE);
        this.dbf.nextBut.setText(Translator.translate("Save"));
        this.dbf.nextBut.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        ViewGroup.LayoutParams layoutParams = dbf.nextBut.getLayoutParams();
        // A 10 dp right margin is applied for LinearLayout or RelativeLayout parameters. Any other
        // parameter type keeps its margins.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).setMargins(0, 0, DensityUtil.dpToPx(this, 10.0f), 0);
            dbf.nextBut.setLayoutParams(layoutParams);
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, DensityUtil.dpToPx(this, 10.0f), 0);
            dbf.nextBut.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onNextPageEvent() {

        // The text is read when Save is tapped. There is no empty check, so an empty field still
        // leads to a command.
        final String phone = this.textView1.getText().toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For 5551234 the command is "765551234#", and an empty field gives "76#".
                String cmd = "76" + phone + "#";
                new CommandSender().setContext(SmsForwardActivity.this).setCommand(cmd).setTitle(Translator.translate("CMD Set SMS Forward")).send();

                // The number is stored in the cached device right after send() is called, and then
                // onPrePageEvent runs.
                DataCache dataCache = new DataCache(SmsForwardActivity.this);
                Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
                device.put("sms_forward", phone);
                DeviceUtils.saveDevice(dataCache, device);
                onPrePageEvent();
            }
        });
        builder.setNegativeButton(Translator.translate("No"), null);
        AlertDialog dialog = builder.show();
        TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
        msgText.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRootView = findViewById(R.id.list_root_view);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height of the whole window root minus the list root's height. For example, 1920
                // and 1100 give 820, which is read as the keyboard being open.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    // The call happens only when MainBaseFragment.isSingle is set. The listener
                    // runs on every layout pass, so onSingleModelEvent may be called repeatedly
                    // with the same value.
                    if (MainBaseFragment.isSingle) {
                        onSingleModelEvent(false);
                    }
                } else {
                    if (MainBaseFragment.isSingle) {
                        onSingleModelEvent(true);
                    }
                }
            }
        });
    }

    @Override
    public void resetData() {

        // The rows are built once: the title at 0, the number field at 2, and separators at 1 and
        // 3 that share one map.
        if (this.datas == null) {
            this.datas = Lists.newArrayList();
            Map<String, Object> data = Maps.newHashMap();
            data.put("view", R.layout.under_line);

            Map<String, Object> data1 = Maps.newHashMap();
            data1.put("text", Translator.translate("SMS Forward"));
            data1.put("view", R.layout.textview_center_cell);
            this.datas.add(data1);
            this.datas.add(data);

            DataCache dataCache = new DataCache(this);
            Map<String, Object> device = DeviceUtils.getCurrentDeviceMap(dataCache);
            Map<String, Object> data2 = Maps.newHashMap();
            data2.put("view", R.layout.edittext_cell);
            data2.put("hint", Translator.translate("SMS Forward Number"));
            data2.put("input_type", InputType.TYPE_CLASS_PHONE);
            // A missing sms_forward entry gives an empty field rather than null text.
            if (device.get("sms_forward") != null) {
                data2.put("text", device.get("sms_forward"));
            } else {
                data2.put("text", "");
            }
            this.datas.add(data2);
            this.datas.add(data);
        }
        super.resetListViewLayout();

        // Moves the cursor to the end of any prefilled number.
        this.textView1 = (EditText) this.contentView.getChildAt(2).findViewById(R.id.cellEditText);
        String number = this.textView1.getText().toString();
        if (number != null & number.length() > 0) {
            this.textView1.setSelection(number.length());
        }
    }

}
