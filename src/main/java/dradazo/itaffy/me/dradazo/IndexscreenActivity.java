/*
 * Shows a full-screen splash screen, converts the stored alarm-clock modes once, and restores the
 * single-mode flag. When the version-check event arrives, it waits one second and then calls
 * enterPage. enterPage builds a join point for itself and hands it, with its NeedPermission
 * annotation, to PermissionAspect. The aspect proceeds through EnterPageInvocation into
 * enterPageBody, which opens either the first set-up screen or the main screen and finishes this
 * activity. A denied or cancelled permission request reaches one of the two annotated handlers,
 * which show the request code in a toast. The EventBus subscription only lasts from onStart to
 * onStop, so the version-check event is only received while the screen is started.
 */
package dradazo.itaffy.me.dradazo;

import de.greenrobot.event.EventBus;

import dradazo.itaffy.me.dradazo.event.Event;
import dradazo.itaffy.me.dradazo.fragment.MainBaseFragment;
import dradazo.itaffy.me.dradazo.gui.BaseActivity;
import dradazo.itaffy.me.dradazo.gui.MainActivity;
import dradazo.itaffy.me.dradazo.step.Step1Activity;
import dradazo.itaffy.me.dradazo.util.Constants;
import dradazo.itaffy.me.dradazo.util.DataCache;
import dradazo.itaffy.me.dradazo.util.DensityUtil;
import dradazo.itaffy.me.dradazo.util.DeviceUtils;

import language.core.base.LanguageConstants;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dinsafe.magictrlair.iget.R;
import com.google.gson.Gson;
import com.ninetripods.aopermission.permissionlib.annotation.NeedPermission;
import com.ninetripods.aopermission.permissionlib.annotation.PermissionCanceled;
import com.ninetripods.aopermission.permissionlib.annotation.PermissionDenied;
import com.ninetripods.aopermission.permissionlib.aspect.PermissionAspect;
import com.ninetripods.aopermission.permissionlib.bean.CancelBean;
import com.ninetripods.aopermission.permissionlib.bean.DenyBean;

import java.lang.annotation.Annotation;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class IndexscreenActivity extends BaseActivity {


    /**
     * Delay in milliseconds between receiving the version-check event and calling enterPage.
     */
    private static final int SPLASH_DISPLAY_LENGHT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_indexscreen);

        // Runs synchronously in onCreate, so the conversion finishes before the version-check
        // event can start any routing.
        setAlarmClockData();

        getCurrentLanguage();

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {

        DataCache app = new DataCache(this);
        LanguageConstants lang = LanguageConstants.getInstance(this, Constants.APP_KEY, Constants.APP_SECRET);

        // If KEY_ISNOTFRISTRUN is not true, this run is treated as the first: the flag is set, and
        // single mode is stored and applied as on. Later runs copy the stored mode into
        // MainBaseFragment.isSingle.
        if (app.getBoolean("KEY_ISNOTFRISTRUN") == false) {
            app.putBoolean("KEY_ISNOTFRISTRUN", true);
            app.putBoolean("is_single_mode", true);
            MainBaseFragment.isSingle = true;
        } else {
            MainBaseFragment.isSingle = app.getBoolean("is_single_mode");
        }
        lang.apply();
        TextView versionid = (TextView) findViewById(R.id.versionid);
        // The version label is only set when the layout actually contains that view.
        if (versionid != null) {
            versionid.setText("v" + DensityUtil.getVersionName(getApplicationContext()));
        }
        super.onResume();
    }

    /**
     * Filled by reflection on the first enterPage call and reused afterwards, so later calls skip
     * the method lookup.
     */
    private static Annotation enterPageAnnotation;    // cache

    private static JoinPoint.StaticPart enterPageJoinPoint;

    static {
        initJoinPoints();
    }


    /**
     * Builds, once when the class loads, the static description of enterPage's execution (kind,
     * modifier, declaring type, return type). Every enterPage call pairs this description with the
     * current instance.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("IndexscreenActivity.java", IndexscreenActivity.class);
        enterPageJoinPoint = factory
                .makeSJP("method-execution", factory.makeMethodSig("1",
                        "enterPage", "dradazo.itaffy.me.dradazo.IndexscreenActivity",
                        "", "", "", "void"), 133);
    }

    @NeedPermission(value = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS}, requestCode = 10)
    public void enterPage() {


        try {

            // hands the call to the permission aspect, which proceeds into enterPageBody
            JoinPoint joinPoint = Factory.makeJP(enterPageJoinPoint, this, this);
            PermissionAspect instance = PermissionAspect.aspectOf();
            // The closure stores this activity and the join point as its state. When the aspect
            // proceeds, run() passes both to enterPageBody.
            ProceedingJoinPoint proceeding = new EnterPageInvocation(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = enterPageAnnotation;
            if (annotation == null) {
                annotation = IndexscreenActivity.class.getDeclaredMethod("enterPage")
                        .getAnnotation(NeedPermission.class);
                enterPageAnnotation = annotation;
            }
            // Whether enterPageBody runs is left to checkPermissions; enterPage does no routing of
            // its own.
            instance.checkPermissions(proceeding, (NeedPermission) annotation);
            return;
        } catch (Throwable th) {
            // rethrow lets checked throwables from the reflection call or the aspect escape
            // unchanged, even though enterPage declares none. The throw keyword lets the catch
            // block end with a throw statement.
            throw rethrow(th);
        }

    }


    /**
     * If a current device is stored, KEY_CACHE_DEVICE is cleared and the user goes to
     * MainActivity; with no device, the user goes to Step1Activity. Calling finish afterwards
     * keeps the splash screen off the back stack. A RuntimeException is logged and the activity
     * stays open.
     */
    static final void enterPageBody(IndexscreenActivity ins, JoinPoint joinPoint) {
        try {
            DataCache dataCache = new DataCache(ins);
            boolean stored = DeviceUtils.getCurrentDevice(dataCache) != null;
            // a set-up left unfinished no longer takes the commands sent from the main pages
            if (stored) dataCache.remove("KEY_CACHE_DEVICE");
            ins.startActivity(!stored ?
                    new Intent(ins, Step1Activity.class) :
                    new Intent(ins, MainActivity.class));
            ins.finish();
        } catch (RuntimeException e) {
            Log.e("err###", "" + e.toString());
        }
    }


    @PermissionCanceled
    public void dealCancelPermission(CancelBean result) {
        Toast.makeText(this, "requestCode:" + result.getRequestCode(), Toast.LENGTH_SHORT).show();
    }

    @PermissionDenied
    public void dealPermission(DenyBean result) {
        // For request code 10 and a denied camera permission, the toast reads
        // "requestCode:10,Permissions: [android.permission.CAMERA]".
        Toast.makeText(this, "requestCode:" + result.getRequestCode() + ",Permissions: " + Arrays.toString(result.getDenyList().toArray()), Toast.LENGTH_SHORT).show();
    }


    public void onEvent(Event event) {
        if (event.tag.equals(LanguageConstants.VERSION_CHECK_EVENT)) {

            // The Handler is bound to the looper of the thread that delivered the event, so
            // enterPage runs on that thread after the delay.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    enterPage();
                }
            }, SPLASH_DISPLAY_LENGHT);
        }

    }

    /**
     * Converts every stored device's alarm modes once, guarded by the DEVICE_ISUPDATE_AFTER_SHARE
     * key. If there is no KEY_DEVICES string, or the map is empty, the method returns before
     * setting that key, so the conversion is tried again on the next launch.
     */
    public void setAlarmClockData() {
        DataCache app = new DataCache(IndexscreenActivity.this);
        String devicesJson = app.getString("KEY_DEVICES");
        if (devicesJson == null) return;
        Gson gson = new Gson();
        final Map<String, Object> devices = gson.fromJson(devicesJson, Map.class);
        if (devices == null || !(devices.size() > 0)) {
            return;
        }

        if (!app.keyExists("DEVICE_ISUPDATE_AFTER_SHARE")) {

            for (final String key : devices.keySet()) {
                // Each device entry must itself be a map. A device without alarm_clock_setting
                // gets an empty list and is still saved.
                Map<String, Object> device = (Map<String, Object>) devices.get(key);
                ArrayList<Map<String, Object>> clocks = (ArrayList<Map<String, Object>>) device.get("alarm_clock_setting");
                if (clocks == null) clocks = new ArrayList<Map<String, Object>>();

                int mode = 0;

                for (Map<String, Object> clock : clocks) {
                    try {
                        // Gson parses numbers in untyped maps as Double, so a stored 2 reads as
                        // "2.0" and Integer.valueOf fails. The fallback then formats it with no
                        // decimals, giving "2". A stored string "2" parses directly.
                        mode = Integer.valueOf(clock.get("alarm_clock_mode").toString());
                    } catch (Exception e) {
                        mode = Integer.parseInt(new DecimalFormat("0").format(clock.get("alarm_clock_mode")));
                    }
                    // Shifts the mode down by one, clamps it to 0..3, and stores it back as a
                    // string: 2 becomes "1", 0 stays "0", and 7 becomes "3".
                    mode -= 1;
                    if (mode < 0) mode = 0;
                    if (mode > 3) mode = 3;
                    clock.put("alarm_clock_mode", "" + mode);

                }
                device.put("alarm_clock_setting", clocks);
                DeviceUtils.saveDevice(app, device);
            }
            // Written after the loop; once this key exists, later launches skip the conversion.
            app.putBoolean("DEVICE_ISUPDATE_AFTER_SHARE", true);
        }
    }

    /**
     * Returns the configuration's language code together with the default locale's country, for
     * example {"en", "US"}. onCreate discards the result.
     */
    public String[] getCurrentLanguage() {
        String lang = this.getResources().getConfiguration().locale.getLanguage();
        String country = Locale.getDefault().getCountry();
        return new String[]{lang, country};
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
