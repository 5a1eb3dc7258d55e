/*
 * Common base for the app's activities. Between onCreate and onDestroy each instance holds its own
 * SMS broadcast receiver. The instance records itself as the application's current context on
 * create and resume, and forwards start/stop and resume/pause to two analytics trackers. It loads
 * the language table if it is empty. Navigation helpers pair startActivity or finish with a
 * transition chosen by animation type: push/pop and present/dismiss differ only in the animation
 * pair used.
 */
package dradazo.itaffy.me.dradazo.gui;

import dradazo.itaffy.me.dradazo.MainApplication;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.SMSDynamicReceiver;

import android.app.ActionBar;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.dinsafe.magictrlair.iget.R;
import com.google.analytics.tracking.android.EasyTracker;
import language.core.base.LanguageConstants;

public class BaseActivity extends FragmentActivity {

    /**
     * animateToView compares these names with equals; any other string leaves the system default
     * transition.
     */
    public static final String ANIMATIONTYPE_PUSH = "ANIMATIONTYPE_PUSH";
    public static final String ANIMATIONTYPE_POP = "ANIMATIONTYPE_POP";
    public static final String ANIMATIONTYPE_PRESENT = "ANIMATIONTYPE_PRESENT";
    public static final String ANIMATIONTYPE_DISMISS = "ANIMATIONTYPE_DISMISS";


    //添加sms
    private IntentFilter intentFilter;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so each activity instance
     * owns exactly one registration.
     */
    private SMSDynamicReceiver smsDynamicReceiver;

    public ActionBar actionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //动态注册短信广播
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Integer.MAX_VALUE is the highest priority an int can express for this filter.
        intentFilter.setPriority(Integer.MAX_VALUE);
        smsDynamicReceiver = new SMSDynamicReceiver();
        registerReceiver(smsDynamicReceiver, intentFilter);

        // Debug mode is switched on each time an activity is created.
        com.d.a.StatisticsAgent.setDebugMode(true);

        ((MainApplication) getApplication()).currentContext = this;
    }

    @Override
    protected void onResume() {
        // Resuming re-records this activity as the current context, so it names whichever screen
        // was most recently created or resumed.
        super.onResume();
        ((MainApplication) getApplication()).currentContext = this;

        com.d.a.StatisticsAgent.onResume(this);

        new DataCache(this).getBoolean("KEY_ISNOTFRISTRUN");
        // The language table is fetched only when it is null or empty, so later resumes reuse the
        // loaded strings.
        if(LanguageConstants.LANG_STR==null||LanguageConstants.LANG_STR.size()<=0){
            LanguageConstants.getInstance(this, Constants.APP_KEY, Constants.APP_SECRET).apply();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Started here and stopped in onStop, keeping the tracker's activity count balanced.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the onResume call so the statistics session covers only the time the
        // activity is in the foreground.
        com.d.a.StatisticsAgent.onPause(this);
    }

    /**
     * A null bundle adds no extras. The transition is overridden right after startActivity,
     * because overridePendingTransition applies to the most recent start or finish.
     */
    public void pushViewController(Class<?> destinationClass, Bundle bundle, boolean animated) {
        Intent i = new Intent();
        i.setClass(this, destinationClass);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        startActivity(i);
        if (animated)
            animateToView(ANIMATIONTYPE_PUSH);
    }

    /**
     * Same as a push, but the started activity's result comes back to onActivityResult under
     * requestCode.
     */
    public void pushViewControllerForResult(Class<?> destinationClass, Bundle bundle, boolean animated, int requestCode) {
        Intent i = new Intent(this, destinationClass);
        if (bundle != null) i.putExtras(bundle);
        startActivityForResult(i, requestCode);
        if (animated)
            animateToView(ANIMATIONTYPE_PUSH);
    }

    /**
     * Closes only this activity; the pop animation reverses the push pair.
     */
    public void popViewController(boolean animated) {
        finish();
        if (animated)
            animateToView(ANIMATIONTYPE_POP);
    }

    public void presentViewController(Class<?> destinationClass, Bundle bundle, boolean animated) {
        Intent i = new Intent();
        i.setClass(this, destinationClass);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        startActivity(i);
        if (animated)
            animateToView(ANIMATIONTYPE_PRESENT);
    }

    public void dismissViewController(boolean animated) {
        finish();
        if (animated)
            animateToView(ANIMATIONTYPE_DISMISS);
    }

    /**
     * Maps each type to an enter/exit animation pair; present and dismiss both use anim_std for
     * the screen that stays put.
     */
    private void animateToView(String type) {
        if (type.equals(ANIMATIONTYPE_PUSH)) {
            overridePendingTransition(R.anim.anim_push_default, R.anim.anim_push_sec);
        } else if (type.equals(ANIMATIONTYPE_POP)) {
            overridePendingTransition(R.anim.anim_pop_sec, R.anim.anim_pop_default);
        } else if (type.equals(ANIMATIONTYPE_PRESENT)) {
            overridePendingTransition(R.anim.anim_present, R.anim.anim_std);
        } else if (type.equals(ANIMATIONTYPE_DISMISS)) {
            overridePendingTransition(R.anim.anim_std, R.anim.anim_dismiss);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity with the pop animation; the method returns false for every
        // key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popViewController(true);
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        unregisterReceiver(smsDynamicReceiver);
    }

    public void backToHome() {
    }

}
