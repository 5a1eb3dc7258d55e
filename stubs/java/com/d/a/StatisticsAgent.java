// Stand-in for a vendor statistics SDK's lifecycle hooks: setDebugMode(boolean),
// onResume(Context) on resume, onPause(Context) on pause. Nothing is recorded.
package com.d.a;

import android.content.Context;

public class StatisticsAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
