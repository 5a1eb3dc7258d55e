/*
 * Only logs the current result data of the broadcast it receives, which is null when none was set,
 * and does nothing else.
 */
package dradazo.itaffy.me.dradazo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TelDynamicReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String phoneNum = getResultData();

        Log.d("Receiver:", String.valueOf(phoneNum));

    }
}
