/*
 * Handles the result of an SMS send broadcast. It posts an Event keyed "KEY_SMS_SENDED" on the
 * default EventBus, and in debug mode also shows a toast.
 */
package dradazo.itaffy.me.dradazo.util;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import dradazo.itaffy.me.dradazo.event.Event;

public class SMSSendReceive extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        getResultData();
        // Every code other than RESULT_OK takes the error branch.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                if (Constants.DEBUG_MODE) {
                    Toast.makeText(context, Translator.translate( "Send sms success!"), Toast.LENGTH_LONG).show();
                }
                Event event = new Event("KEY_SMS_SENDED", "");
                EventBus.getDefault().post(event);
                break;
            default:
                Error error = new Error("Send error.");
                if (Constants.DEBUG_MODE) {
                    Toast.makeText(context, Translator.translate("Send sms error!"), Toast.LENGTH_LONG).show();
                }
                // Success and failure share one key, so subscribers tell them apart only by
                // whether the event carries an Error.
                Event senderror = new Event("KEY_SMS_SENDED", "", error);
                EventBus.getDefault().post(senderror);
                break;
        }
    }

}
