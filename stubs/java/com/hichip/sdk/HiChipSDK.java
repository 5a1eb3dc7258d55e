// Stand-in for the vendor HiChip camera SDK (com.hichip.*): start-up and shut-down of the platform.
package com.hichip.sdk;

public class HiChipSDK {

    public interface HiChipInitCallback {
        void onSuccess();

        void onFali(int errorCode, int extra);
    }

    /** Nothing to load here: the stand-in cameras live in memory (see HiCamera). */
    public static void init(HiChipInitCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void uninit() {
    }
}
