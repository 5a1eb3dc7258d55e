/*
 * Receives a broadcast and does nothing with it, because onReceive is empty.
 */
package dradazo.itaffy.me.dradazo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSDeliverReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
