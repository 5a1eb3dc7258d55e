package dradazo.itaffy.me.dradazo.fragment;

import dradazo.itaffy.me.dradazo.datasource.PageDataSource;
import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.util.DataCache;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinsafe.magictrlair.iget.R;

import java.util.Map;

import de.greenrobot.event.EventBus;

public class DisplayBaseFragment {
    public LinearLayout rootView;
    private PageDataSource delegate;
    public Button preBut;
    public Button nextBut;
    public Button singleBut;
    public TextView tipsTextView;
    public LinearLayout step_pagecontrol;
    public LinearLayout step_pagecontrol_hands;

    public LinearLayout oneHandLogoView;
    public ImageView oneHandLogoImage;
    public TextView oneHandSendingText;
    public TextView oneHandSendingPercent;
    public LinearLayout handsLogoView;

    public ImageView handsLogoImage;
    public TextView handsSendingText;
    public TextView handsSendingPercent;
    public Button handsArmBut;
    public Button handsHomeBut;
    public Button handsDisarmBut;
    public LinearLayout handsControl;
    Animation rotateAnimation1;
    Animation rotateAnimation2;

    public DisplayBaseFragment(Context context, PageDataSource delegate) {
        this.rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_base_step, null);
        this.delegate = delegate;
        resetLayout();
    }

    private void resetLayout() {
        preBut = (Button) rootView.findViewById(R.id.step_navbar_prebut);
        preBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPrePageEvent();
                }
            }
        });
        nextBut = (Button) rootView.findViewById(R.id.step_navbar_nextbut);
        nextBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onNextPageEvent();
                }
            }
        });
        tipsTextView = (TextView) rootView.findViewById(R.id.step_tips_textview);
        singleBut = (Button) rootView.findViewById(R.id.step_navbar_modebut);
        singleBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSingle = !MainBaseFragment.isSingle;
                DataCache.storeBoolean("is_single_mode", isSingle);
                MainBaseFragment.isSingle = isSingle;
                EventBus.getDefault().post(new Event("EVENT_SINGLE_MODE", null));
            }
        });
        oneHandLogoView = (LinearLayout) (rootView.findViewById(R.id.one_hand_mode_logo));
        oneHandLogoImage = (ImageView) (rootView.findViewById(R.id.one_hand_logo_image));
        oneHandSendingText = (TextView) (rootView.findViewById(R.id.one_hand_sending_text));

        handsLogoView = (LinearLayout) (rootView.findViewById(R.id.hands_mode_logo));
        handsLogoImage = (ImageView) (handsLogoView.findViewById(R.id.hands_logo));
        handsSendingText = (TextView) (handsLogoView.findViewById(R.id.hands_sending_text));
        handsControl = (LinearLayout) (rootView.findViewById(R.id.hands_control));
        handsArmBut = (Button) (rootView.findViewById(R.id.but_conl_arm_hands));
        handsHomeBut = (Button) (rootView.findViewById(R.id.but_conl_home_hands));
        handsDisarmBut = (Button) (rootView.findViewById(R.id.but_conl_disarm_hands));

        if (delegate != null) {
            if (delegate.viewTextDS() != null) {
                Map<String, String> viewDatas = delegate.viewTextDS();
                try {
                    String buttonText = viewDatas.get("pre_but_text");
                    if (buttonText == null) {
                        preBut.setVisibility(View.INVISIBLE);
                    } else {
                        preBut.setText(buttonText);
                    }
                } catch (RuntimeException e) {
                }
                try {
                    String nextButtonText = viewDatas.get("next_but_text");
                    if (nextButtonText == null) {
                        nextBut.setVisibility(View.INVISIBLE);
                    } else {
                        nextBut.setText(nextButtonText);
                    }
                    if (viewDatas.get("hide_next_but_icon") != null) {
                        nextBut.setCompoundDrawables(null, null, null, null);
                    }
                } catch (RuntimeException e) {
                }
                try {
                    String tipsText = viewDatas.get("step_tips_text");
                    tipsTextView.setText(tipsText);
                } catch (RuntimeException e) {

                }
            }
        }
        resetPageControl();
    }

    private void resetPageControl() {
        if (delegate == null) {
            return;
        }
        int maxPages = delegate.maxPagesDS();
        step_pagecontrol = (LinearLayout) (rootView.findViewById(R.id.step_pagecontrol));
        step_pagecontrol.removeAllViews();
        for (int i = 0; i < maxPages; i++) {
            View pageControlView = delegate.pageViewDS(i);
            if (pageControlView != null) {
                pageControlView.setTag(Integer.valueOf(i));
                step_pagecontrol.addView(pageControlView);
                pageControlView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delegate.onPageContrlClickEvent(v);
                    }
                });
            }
        }

        step_pagecontrol_hands = (LinearLayout) rootView.findViewById(R.id.step_pagecontrol_hands);
        step_pagecontrol_hands.removeAllViews();
        for (int i = 0; i < maxPages; i++) {
            View pageControlView = delegate.pageViewDS(i);
            if (pageControlView != null) {
                pageControlView.setTag(Integer.valueOf(i));
                step_pagecontrol_hands.addView(pageControlView);
                pageControlView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delegate.onPageContrlClickEvent(v);
                    }
                });
            }
        }

    }

    public void startRotate(Context context, String text) {
        if (rotateAnimation1 == null) {
            rotateAnimation1 = AnimationUtils.loadAnimation(context, R.anim.anim_rotare);
            LinearInterpolator lir = new LinearInterpolator();
            rotateAnimation1.setInterpolator(lir);

            rotateAnimation2 = AnimationUtils.loadAnimation(context, R.anim.anim_rotare);
            LinearInterpolator lir2 = new LinearInterpolator();
            rotateAnimation2.setInterpolator(lir2);
        }
        oneHandLogoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.logo_centerbar_loading));
        handsLogoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_nav_loading));
        oneHandLogoImage.startAnimation(rotateAnimation1);
        handsLogoImage.startAnimation(rotateAnimation2);
        oneHandSendingText.setText(text);

        handsSendingText.setText(text);
    }

    public void stopRotate(Context context, String text) {
        oneHandLogoImage.clearAnimation();
        oneHandLogoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.logo_centerbar));
        oneHandSendingText.setText(text);
        rotateAnimation1 = null;

        handsLogoImage.clearAnimation();
        handsLogoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_nav_loaddone));
        handsSendingText.setText(text);
        rotateAnimation2 = null;
    }
}
