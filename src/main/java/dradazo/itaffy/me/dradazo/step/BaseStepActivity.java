package dradazo.itaffy.me.dradazo.step;

import dradazo.itaffy.me.dradazo.datasource.ListDataSource;
import dradazo.itaffy.me.dradazo.datasource.PageDataSource;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.fragment.DisplayBaseFragment;
import dradazo.itaffy.me.dradazo.gui.BaseActivity;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;

import java.util.ArrayList;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** A set-up step screen (dots 0..3). Subclasses fill datas and call resetData() after super.onCreate. */
public class BaseStepActivity extends BaseActivity implements PageDataSource, ListDataSource, AdapterView.OnItemClickListener {

    public DisplayBaseFragment dbf;
    public ArrayList<Map<String, Object>> datas;
    public LinearLayout contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_step);
        EventBus.getDefault().register(this);
        dbf = new DisplayBaseFragment(this, this);
        dbf.handsControl.setVisibility(View.GONE);
        dbf.handsLogoView.setVisibility(View.GONE);
        dbf.singleBut.setVisibility(View.GONE);
        dbf.oneHandLogoView.setVisibility(View.VISIBLE);
        dbf.stopRotate(this, "");
        ((LinearLayout) findViewById(R.id.step_nav_view)).addView(dbf.rootView);
        contentView = (LinearLayout) findViewById(R.id.step_content_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(Event event) {
        if (event.tag.equals("EVENT_INIT_FINISH")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else if (event.tag.equals("KEY_SMSSTATUS_PROGRESS")) {
            final float progress = (Float) event.data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProgressEvent(progress);
                }
            });
        }
    }

    public void onProgressEvent(float progress) {
    }

    public void showInputAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNegativeButton(Translator.translate("OK"), null);
        AlertDialog dialog = builder.show();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) message.setGravity(Gravity.CENTER);
    }

    public void resetListViewLayout() {
        contentView.removeAllViews();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            View view = getView(i);
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(null, v, position, position);
                }
            });
            contentView.addView(view);
        }
    }

    // interface ListDataSource
    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position) {
        Map<String, Object> item = (Map<String, Object>) getItem(position);
        View cellView = LayoutInflater.from(this).inflate((Integer) item.get("view"), null);
        ImageView icon = (ImageView) cellView.findViewById(R.id.cellIcon);
        if (icon != null) {
            if (item.get("icon") != null) {
                icon.setImageDrawable(getResources().getDrawable((Integer) item.get("icon")));
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        TextView text = (TextView) cellView.findViewById(R.id.cellText);
        if (text != null && item.get("text") != null) {
            text.setText((String) item.get("text"));
        }
        EditText editText = (EditText) cellView.findViewById(R.id.cellEditText);
        if (editText != null) {
            if (item.get("input_type") != null) editText.setInputType((Integer) item.get("input_type"));
            if (item.get("hint") != null) editText.setHint((String) item.get("hint"));
            if (item.get("text") != null) editText.setText((String) item.get("text"));
        }
        return cellView;
    }

    // interface OnItemClickListener: the row's "action" names a public no-arg method
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (datas == null || datas.get(position).get("action") == null) {
            return;
        }
        try {
            getClass().getMethod((String) datas.get(position).get("action")).invoke(this);
        } catch (Exception e) {
            Log.d("BaseStepActivity", e.toString());
        }
    }

    // interface PageDataSource
    @Override
    public int maxPagesDS() {
        return 4;
    }

    @Override
    public View pageViewDS(int pageIndex) {
        View view = LayoutInflater.from(this).inflate(R.layout.icon_step_pagecontrol, null);
        if (pageIndex > 0) {
            view.setPadding(DensityUtil.dpToPx(this, 10.0F), 0, 0, 0);
        }
        return view;
    }

    @Override
    public Map<String, String> viewTextDS() {
        return null;
    }

    @Override
    public void onPrePageEvent() {
        popViewController(true);
    }

    @Override
    public void onNextPageEvent() {
    }

    @Override
    public void onPageContrlClickEvent(View view) {
    }
}
