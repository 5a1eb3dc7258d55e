package dradazo.itaffy.me.dradazo.util;

import dradazo.itaffy.me.dradazo.MainApplication;
import dradazo.itaffy.me.dradazo.event.Event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Map;
import java.util.Random;

import de.greenrobot.event.EventBus;

/**
 * One SMS command to the panel: set it up with the setters, then send() queues it in MainApplication.
 */
public class CommandSender {

    public static final int STATUS_READY = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_ERROR = 2;

    public String label;
    public String phone;
    public String command;
    // a fresh 4-digit code per command; the panel echoes it as "<model digit><last three digits>."
    public String code = String.format("%04d", new Random().nextInt(10000));
    public int status = STATUS_READY;

    private Context context;
    private String name;
    private String suffix;
    private boolean showResult;
    private boolean showProgress;
    private boolean cancelable = true;
    private boolean needConfirm;
    private boolean popAfterSend = false;
    private ProgressDialog progressDialog;

    public CommandSender setContext(Context context) {
        this.context = context;
        return this;
    }

    public CommandSender setCommand(String command) {
        this.command = command;
        return this;
    }

    public CommandSender setTitle(String title) {
        this.label = title;
        return this;
    }

    public CommandSender setShowResult(boolean showResult) {
        this.showResult = showResult;
        return this;
    }

    public CommandSender setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public CommandSender setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CommandSender setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
        return this;
    }

    public CommandSender setPopAfterSend(boolean popAfterSend) {
        this.popAfterSend = popAfterSend;
        return this;
    }

    public CommandSender setName(String name) {
        this.name = name;
        return this;
    }

    public CommandSender setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public CommandSender send() {
        if (context == null) {
            context = MainApplication.share().currentContext;
        }
        if (needConfirm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(Translator.translate("Send commands"));
            builder.setNegativeButton(Translator.translate("No"), null);
            builder.setPositiveButton(Translator.translate("Yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    queue();
                }
            });
            AlertDialog dialog = builder.show();
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null) message.setGravity(Gravity.CENTER);
        } else {
            queue();
        }
        return this;
    }

    private void queue() {
        phone = targetPhone();
        String text = command == null ? "" : command;
        if (name != null) text += name;
        if (suffix != null) text += suffix;
        command = text;
        if (showProgress && context instanceof Activity) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(Translator.translate("Sending %s", label));
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
        if ((showProgress || showResult) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ((MainApplication) context.getApplicationContext()).addSMSByQueue(this);
        if (popAfterSend && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // the panel being set up (KEY_CACHE_DEVICE) while there is one, else the current panel
    private String targetPhone() {
        DataCache dataCache = new DataCache(context);
        Map<String, Object> device = null;
        String cache = dataCache.getString("KEY_CACHE_DEVICE");
        if (cache != null) {
            device = new Gson().fromJson(cache, Map.class);
        }
        if (device == null) {
            device = DeviceUtils.getCurrentDeviceMap(dataCache);
        }
        if (device == null) {
            return "";
        }
        String number = device.get("phone") == null ? "" : device.get("phone").toString();
        if ("88888888".equals(number)) {
            return number;
        }
        String countryCode = device.get("country_code") == null ? "" : device.get("country_code").toString();
        return countryCode + number;
    }

    public void onEvent(final Event event) {
        if ((event.tag.equals("KEY_SMSSTATUS_SENDED") || event.tag.equals("KEY_SMSSTATUS_SENDEDERROR")) && event.data == this) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (RuntimeException e) {
                        }
                        progressDialog = null;
                    }
                    if (!showResult || status == STATUS_ERROR) {
                        EventBus.getDefault().unregister(CommandSender.this);
                    }
                }
            });
        } else if (event.tag.equals("EVENT_SMS_REVICE") && showResult && status == STATUS_SENT) {
            EventBus.getDefault().unregister(this);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    showReply((String) event.data);
                }
            });
        }
    }

    private void showReply(String body) {
        Context dialogContext = context;
        if (!(dialogContext instanceof Activity) || ((Activity) dialogContext).isFinishing()) {
            dialogContext = MainApplication.share().currentContext;
        }
        if (!(dialogContext instanceof Activity) || ((Activity) dialogContext).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        if (label != null) builder.setTitle(label);
        builder.setMessage(body);
        builder.setNegativeButton(Translator.translate("OK"), null);
        AlertDialog dialog = builder.show();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) message.setGravity(Gravity.CENTER);
    }

    private void runOnUi(Runnable runnable) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }
}
