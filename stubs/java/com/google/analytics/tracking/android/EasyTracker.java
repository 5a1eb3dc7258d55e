// Stand-in for the Google Analytics v3 SDK's EasyTracker: getInstance(Context) the tracker,
// activityStart(Activity) / activityStop(Activity) the activity start / stop hooks. The service is retired: nothing is sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
