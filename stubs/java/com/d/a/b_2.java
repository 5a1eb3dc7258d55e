// Stand-in for a vendor statistics SDK's lifecycle hooks (obfuscated as com.d.a.b_2): a(boolean) debug mode,
// b(Context) on resume, a(Context) on pause. Nothing is recorded.
package com.d.a;

import android.content.Context;

public class b_2 {

    public static void a(boolean debug) {
    }

    public static void b(Context context) {
    }

    public static void a(Context context) {
    }
}
