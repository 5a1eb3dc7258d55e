// Stand-in for the Google Analytics v3 SDK's EasyTracker (obfuscated as l): a(Context) the tracker,
// a(Activity) / b(Activity) the activity start / stop hooks. The service is retired: nothing is sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class l {

    private static final l INSTANCE = new l();

    public static l a(Context context) {
        return INSTANCE;
    }

    public void a(Activity activity) {
    }

    public void b(Activity activity) {
    }
}
