/*
 * Handles incoming SMS broadcasts. It joins all PDUs into one body and ignores messages that do
 * not come from the number DensityUtil.getSystemNumber returns. It then tries the IPC handler,
 * then the verification-code handler, and posts a generic EventBus event only if neither one
 * handled the message.
 */
package dradazo.itaffy.me.dradazo.util;

import de.greenrobot.event.EventBus;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dradazo.itaffy.me.dradazo.event.Event;
import config.AppConstants;

public class SMSDynamicReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Object[] pdus = (Object[]) extras.get("pdus");
        String from = "";
        String body = "";
        // A long message arrives as several PDUs. Their bodies are joined in order, and the sender
        // is taken from the last PDU.
        for (Object pdu : pdus) {
            byte[] bytes = (byte[]) pdu;
            SmsMessage sms = SmsMessage.createFromPdu(bytes);
            from = sms.getOriginatingAddress();
            body += sms.getDisplayMessageBody();
        }
        Log.e("Receiver", String.format("Receiver [%s] message received", from));

        if (!isKnownSender(from, context)) {
            return;
        } else if (handleIpcSms(from, body, context)) {
            return;
        } else if (handleVerificationCode(from, body, context)) {
            return;
        }

        Event event = new Event("EVENT_SMS_REVICE", body);
        EventBus.getDefault().post(event);
    }

    public boolean handleVerificationCode(String from, String message, Context context) {

        // Each handler checks the sender again, so it can also be called directly.
        if (!isKnownSender(from, context)) {
            return false;
        }

        // The code is four digits followed by a dot. In "12345." the search fails at index 0 and
        // matches "2345.", so the code is "2345".
        String patternStr = "(\\d){4}\\.";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            String code = matcher.group(0).substring(0, 4);
            Log.d("Receiver", "verification code received");
            Event event = new Event("EVENT_SMS_REVICE_CODE", code);
            EventBus.getDefault().post(event);
            return true;
        }
        return false;
    }

    public boolean handleIpcSms(String from, String body, Context context) {

        if (!isKnownSender(from, context)) {
            return false;
        }

        String patternStr = AppConstants.IPC_SMS_PREFIX + ".*";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(body);
        if (matcher.find()) {
            // The ".*" stops at the end of a line. substring(1) drops the first character of the
            // match, and the event carries the rest.
            String query = matcher.group(0).substring(1);
            Log.d("Receiver", query);
            Event event = new Event("EVENT_SMS_REVICEIPC", query);
            EventBus.getDefault().post(event);
            return true;
        }
        return false;
    }

    public boolean isKnownSender(String sender, Context context) {
        String systemNum = DensityUtil.getSystemNumber(context);
        // Returns false if either number is null or empty. Otherwise PhoneNumberUtils.compare
        // decides, so the same number written in different formats can still match.
        if (systemNum == null || sender == null || systemNum.isEmpty() || sender.isEmpty()) {
            return false;
        }
        return PhoneNumberUtils.compare(context, systemNum, sender);
    }
}
