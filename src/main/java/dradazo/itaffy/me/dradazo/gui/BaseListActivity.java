package dradazo.itaffy.me.dradazo.gui;

import dradazo.itaffy.me.dradazo.MainApplication;
import dradazo.itaffy.me.dradazo.datasource.ListDataSource;
import dradazo.itaffy.me.dradazo.datasource.PageDataSource;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.fragment.DisplayBaseFragment;
import dradazo.itaffy.me.dradazo.fragment.MainBaseFragment;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dinsafe.magictrlair.iget.R;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import de.greenrobot.event.EventBus;
import language.core.base.LanguageConstants;

public class BaseListActivity extends BaseActivity implements ListDataSource, PageDataSource, AdapterView.OnItemClickListener {

    public DisplayBaseFragment dbf;
    public ArrayList<Map<String, Object>> datas;
    public LinearLayout contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list);
        EventBus.getDefault().register(this);
        dbf = new DisplayBaseFragment(this, this);
        dbf.tipsTextView.setVisibility(View.GONE);
        dbf.handsControl.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.list_nav_view)).addView(dbf.rootView);
        contentView = (LinearLayout) findViewById(R.id.list_content_view);
        onSingleModelEvent(MainBaseFragment.isSingle);
        MainApplication application = (MainApplication) getApplication();
        if (application.builders != null && application.builders.size() > 0 && application.currentBuilder != null) {
            dbf.startRotate(this, Translator.translate("Sending %s", application.currentBuilder.label));
        } else {
            dbf.stopRotate(this, "");
        }
        resetUI();
        resetData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(Event event) {
        if (event.tag.equals("EVENT_SINGLE_MODE")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSingleModelEvent(MainBaseFragment.isSingle);
                }
            });
        } else if (event.tag.equals(LanguageConstants.LANGUAGE_CHANGED)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetData();
                }
            });
        } else if (event.tag.equals("KEY_SMSSTATUS_SENDING") || event.tag.equals("KEY_SMSSTATUS_SENDED")
                || event.tag.equals("KEY_SMSSTATUS_SENDEDERROR")) {
            final String tag = event.tag;
            final CommandSender smsBuilder = (CommandSender) event.data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tag.equals("KEY_SMSSTATUS_SENDING")) {
                        dbf.startRotate(BaseListActivity.this, Translator.translate("Sending %s", smsBuilder.label));
                    } else if (tag.equals("KEY_SMSSTATUS_SENDED")) {
                        dbf.stopRotate(BaseListActivity.this, Translator.translate("%s Sent successfully", smsBuilder.label));
                    } else {
                        dbf.stopRotate(BaseListActivity.this, Translator.translate("%s Sent Fail", smsBuilder.label));
                    }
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
        if (progress < 1) {
            return;
        }
        CommandSender builder = ((MainApplication) getApplication()).currentBuilder;
        if (builder != null) {
            String format = builder.status == CommandSender.STATUS_ERROR ? "%s Sent Fail" : "%s Sent successfully";
            dbf.stopRotate(this, Translator.translate(format, builder.label));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dbf.oneHandSendingText.setText("");
                dbf.handsSendingText.setText("");
            }
        }, 3000);
    }

    public void onSingleModelEvent(boolean single) {
        dbf.oneHandLogoView.setVisibility(single ? View.VISIBLE : View.GONE);
        dbf.handsLogoView.setVisibility(single ? View.GONE : View.VISIBLE);
    }

    public void resetUI() {
    }

    public void resetData() {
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

    public void switchOnClick(View view, int position) {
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
    public View getView(final int position) {
        Map<String, Object> item = (Map<String, Object>) getItem(position);
        View cellView;
        try {
            cellView = LayoutInflater.from(this).inflate((Integer) item.get("view"), null);
        } catch (Exception e) {
            return new View(this);
        }
        try {
            ImageView icon = (ImageView) cellView.findViewById(R.id.cellIcon);
            if (icon != null) {
                if (item.get("icon") != null) {
                    icon.setImageDrawable(getResources().getDrawable((Integer) item.get("icon")));
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
        try {
            TextView text = (TextView) cellView.findViewById(R.id.cellText);
            if (text != null) {
                if (item.get("text") != null) {
                    text.setText(item.get("text").toString());
                } else {
                    ((ViewGroup) cellView).setMinimumHeight(DensityUtil.dpToPx(this, 10.0F));
                }
            }
        } catch (Exception e) {
        }
        try {
            EditText editText = (EditText) cellView.findViewById(R.id.cellEditText);
            if (editText != null) {
                if (item.get("input_type") != null) {
                    editText.setInputType((Integer) item.get("input_type"));
                }
                if (item.get("hint") != null) {
                    editText.setHint((String) item.get("hint"));
                }
                if (item.get("text") != null) {
                    editText.setText(item.get("text").toString());
                }
            }
        } catch (Exception e) {
        }
        try {
            ToggleButton toggle = (ToggleButton) cellView.findViewById(R.id.cellSwitch);
            if (toggle != null) {
                toggle.setTag(position);
                toggle.setChecked(Boolean.TRUE.equals(item.get("switch_on")));
                toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchOnClick(v, position);
                    }
                });
            }
        } catch (Exception e) {
        }
        return cellView;
    }

    // interface OnItemClickListener: the row's "action" names a no-arg method of the screen
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (datas == null) {
            return;
        }
        String action = (String) datas.get(position).get("action");
        if (action == null) {
            return;
        }
        Method method = null;
        for (Class<?> c = getClass(); c != null && method == null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(action);
            } catch (NoSuchMethodException e) {
            }
        }
        if (method == null) {
            Log.d("BaseListActivity", "NoSuchMethodException " + action);
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(this);
        } catch (Exception e) {
            Log.d("BaseListActivity", e.toString());
        }
    }

    // interface PageDataSource
    @Override
    public int maxPagesDS() {
        return 0;
    }

    @Override
    public View pageViewDS(int pageIndex) {
        return null;
    }

    @Override
    public Map<String, String> viewTextDS() {
        Map<String, String> texts = Maps.newHashMap();
        texts.put("pre_but_text", Translator.translate("Back"));
        return texts;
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
