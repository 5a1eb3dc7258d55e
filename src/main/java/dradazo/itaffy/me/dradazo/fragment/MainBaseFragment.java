package dradazo.itaffy.me.dradazo.fragment;

import dradazo.itaffy.me.dradazo.MainApplication;
import dradazo.itaffy.me.dradazo.adapter.DataSourceAdapter;
import dradazo.itaffy.me.dradazo.datasource.ListDataSource;
import dradazo.itaffy.me.dradazo.datasource.PageDataSource;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.util.CommandSender;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.Translator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;
import com.mining.app.zxing.capture.MipcaActivityCapture;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import language.core.base.LanguageConstants;

public class MainBaseFragment extends Fragment implements ListDataSource, PageDataSource, AdapterView.OnItemClickListener {
    public DataSourceAdapter adapter;

    public LinearLayout contentView;
    public LinearLayout controlView;
    public LinearLayout navView;
    public ScrollView scrollView;
    public LinearLayout rootView;
    public ArrayList<Map<String, Object>> datas;
    public static boolean isSingle;
    public DisplayBaseFragment dbf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_base_main, container, false);
        controlView = (LinearLayout) rootView.findViewById(R.id.main_control_view);
        scrollView = (ScrollView) rootView.findViewById(R.id.main_scroll_view);
        dbf = new DisplayBaseFragment(getActivity(), this);
        dbf.tipsTextView.setVisibility(View.GONE);
        dbf.handsControl.setVisibility(View.GONE);

        navView = (LinearLayout) rootView.findViewById(R.id.main_nav_view);
        navView.addView(dbf.rootView);
        this.adapter = new DataSourceAdapter((MainActivity) getActivity(), this);
        contentView = (LinearLayout) rootView.findViewById(R.id.main_content_view);
        onSingleModelEvent(MainBaseFragment.isSingle);
        resetUI();
        resetData();
        MainApplication application = ((MainApplication) this.getActivity().getApplication());
        if (application.builders != null && application.builders.size() > 0 && application.currentBuilder != null) {
            String modeText = Translator.translate("Sending %s", application.currentBuilder.label);
            dbf.startRotate(getActivity(), modeText);
        } else {
            dbf.stopRotate(getActivity(), "");
        }
        return rootView;
    }

    public void onEvent(Event event) {
        Activity mactivity = getActivity();
        if (mactivity == null) {
            return;
        }
        if (event.tag.equals("EVENT_SINGLE_MODE")) {
            mactivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSingleModelEvent(MainBaseFragment.isSingle);
                }
            });
        } else if (event.tag.equals("KEY_SMSSTATUS_PROGRESS")) {

            final float progress = (Float) (event.data);
            mactivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProgressEvent(progress);
                }
            });

        } else if (event.tag.equals(LanguageConstants.LANGUAGE_CHANGED)) {
            mactivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetData();
                }
            });
        } else if (event.tag.equals("KEY_SMSSTATUS_SENDING")) {
            final CommandSender smsBuilder = (CommandSender) (event.data);
            mactivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String modeText = Translator.translate("Sending %s", smsBuilder.label);
                    dbf.startRotate(getActivity(), modeText);
                }
            });
        } else if (event.tag.equals("KEY_SMSSTATUS_SENDED")) {
            final CommandSender smsBuilder = (CommandSender) (event.data);
            mactivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String modeText = Translator.translate("%s Sent successfully", smsBuilder.label);
                    dbf.stopRotate(getActivity(), modeText);
                }
            });
        } else if (event.tag.equals("KEY_SMSSTATUS_SENDEDERROR")) {
            final CommandSender smsBuilder = (CommandSender) (event.data);
            mactivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String modeText = Translator.translate("%s Sent Fail", smsBuilder.label);
                    dbf.stopRotate(getActivity(), modeText);
                }
            });
        }
    }

    public void resetUI() {

    }

    public void resetData() {

    }

    public void onProgressEvent(float progress) {
        int pint = (int) (progress * 100);
        if (pint >= 100) {
            MainApplication application = ((MainApplication) mainActivity.getApplication());
            String modeText = Translator.translate(application.currentBuilder.status == CommandSender.STATUS_ERROR ? "%s Sent Fail" : "%s Sent successfully", application.currentBuilder.label);
            dbf.stopRotate(getActivity(), modeText);
            // delay clear sending text
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity mactivity = getActivity();
                    if (mactivity == null) {
                        return;
                    }
                    mactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dbf.oneHandSendingText.setText("");
                            dbf.handsSendingText.setText("");
                        }
                    });
                }
            }, 3000);
        }
    }

    public void onSingleModelEvent(boolean single) {
        if (single) {
            dbf.oneHandLogoView.setVisibility(View.VISIBLE);
            dbf.handsLogoView.setVisibility(View.GONE);
        } else {
            dbf.oneHandLogoView.setVisibility(View.GONE);
            dbf.handsLogoView.setVisibility(View.VISIBLE);
        }
    }

    // interface PageDataSource
    @Override
    public int maxPagesDS() {
        if (DensityUtil.getDevicePwd(mainActivity).length() == 6) {
            return 3;
        }
        return 2;
    }

    @Override
    public View pageViewDS(int pageIndex) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.icon_step_pagecontrol, null);
        LinearLayout control = (LinearLayout) (view.findViewById(R.id.step_pagecontrol_content));
        int x = DensityUtil.dpToPx(getActivity(), 10.0F);
        switch (pageIndex) {
            case 0:
                control.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_info_nor));
                break;
            case 1:
                view.setPadding(x, 0, 0, 0);
                control.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_home_nor));
                break;
            case 2:
                view.setPadding(x, 0, 0, 0);
                control.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_nav_setting_nor));
                break;
        }
        return view;
    }

    @Override
    public void onPageContrlClickEvent(View v) {

    }

    @Override
    public void onPrePageEvent() {

    }

    @Override
    public void onNextPageEvent() {

    }

    @Override
    public Map<String, String> viewTextDS() {
        return null;
    }

    MainActivity mainActivity;
    MipcaActivityCapture scanActivity;

    // interface OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (datas == null) {
            return;
        }
        Map<String, Object> data = datas.get(position);
        String action = (String) data.get("action");
        if (action != null) {
            try {
                Method aMethod = this.getClass().getDeclaredMethod(action);
                try {
                    aMethod.invoke(this);
                } catch (Exception e) {
                    Log.d("", e.toString());
                }
            } catch (NoSuchMethodException e) {
                Log.d("", "NoSuchMethodException");
            }
        }
    }

    public void resetListViewLayout() {
        contentView.removeAllViews();
        final int count = this.getCount();
        for (int i = 0; i < count; i++) {
            View view = this.getView(i);
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainBaseFragment.this.onItemClick(null, v, position, position);
                }
            });
            contentView.addView(view);
        }
    }

    @Override
    public int getCount() {
        if (this.datas == null) {
            return 0;
        }
        return this.datas.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.datas == null) {
            return null;
        }
        return this.datas.get(position);
    }

    @Override
    public View getView(int position) {
        if (this.datas == null) {
            return null;
        }
        Map<String, Object> item = (Map<String, Object>) this.getItem(position);
        View cellView = null;
        LayoutInflater mInflater = LayoutInflater.from(this.getActivity());

        try {
            int layoutId = (Integer) item.get("view");
            cellView = mInflater.inflate(layoutId, null);
            ImageView icon;
            try {
                icon = (ImageView) (cellView.findViewById(R.id.cellIcon));
                if (icon != null) {
                    if (item.get("icon") != null) {
                        int icon_id = (Integer) item.get("icon");
                        icon.setImageDrawable(getResources().getDrawable(icon_id));
                    } else {
                        // hide icon
                        cellView.findViewById(R.id.cellIcon).setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {

            }
            TextView text = (TextView) (cellView.findViewById(R.id.cellText));
            if (text != null) {
                String text0 = (String) item.get("text");
                if (text0 != null) {
                    text.setText(text0);
                } else {
                    // section
                    ViewGroup vg = (ViewGroup) cellView;
                    vg.setMinimumHeight(DensityUtil.dpToPx(getActivity(), 10.0F));
                }
            }
        } catch (Exception e) {
        }
        return cellView;
    }

    public boolean checkDType(String string) {
        String s = "[012345678]";
        Pattern p = Pattern.compile(s);
        Matcher m = p.matcher(string);
        boolean b = m.find();
        if (b) {
            return true;
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public String cmd;
    public String description;

    public void sendCmdWithAlert(String cmdString, String desc) {
        this.cmd = cmdString;
        this.description = desc;
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(Translator.translate("Send commands"));
        builder.setNegativeButton(Translator.translate("No"), null);
        builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new CommandSender().setContext(mainActivity).setCommand(cmd).setTitle(description).send();
            }
        });

        AlertDialog alertDialog = builder.show();
        TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }

    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Translator.translate("Illegal ID"));
        builder.setNegativeButton(Translator.translate("OK"), null);
        AlertDialog alertDialog = builder.show();
        TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }

}
