package dradazo.itaffy.me.dradazo.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import dradazo.itaffy.me.dradazo.event.Event;

/**
 * Sends one SMS through SmsManager. The sent PendingIntent reaches SMSSendReceive (declared in the manifest with
 * SMS_SENT_ACTION), which posts exactly one KEY_SMS_SENDED per send.
 */
public class SmsSender {

    public static final String SMS_SENT_ACTION = "com.dinsafe.magictrlair.iget.SMS_SENT";
    private static int requestCode = 0;

    private Context context;

    public SmsSender(Context context) {
        this.context = context.getApplicationContext();
    }

    public void sendSms(Context context, String phone, String text) {
        if (context == null) context = this.context;
        try {
            Intent sent = new Intent(SMS_SENT_ACTION).setPackage(context.getPackageName());
            PendingIntent sentIntent = PendingIntent.getBroadcast(context, nextRequestCode(), sent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> parts = smsManager.divideMessage(text);
            if (parts != null && parts.size() > 1) {
                ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
                for (int i = 0; i < parts.size(); i++) {
                    sentIntents.add(i == parts.size() - 1 ? sentIntent : null);
                }
                smsManager.sendMultipartTextMessage(phone, null, parts, sentIntents, null);
            } else {
                smsManager.sendTextMessage(phone, null, text, sentIntent, null);
            }
        } catch (Exception e) {
            Log.e("SmsSender", "send failed", e);
            final Error error = new Error("Send error.");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    EventBus.getDefault().post(new Event("KEY_SMS_SENDED", "", error));
                }
            });
        }
    }

    private static synchronized int nextRequestCode() {
        return ++requestCode;
    }
}
