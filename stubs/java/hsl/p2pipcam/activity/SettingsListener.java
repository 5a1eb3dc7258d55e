/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): parameter and record-list callbacks.
 */
package hsl.p2pipcam.activity;

public interface SettingsListener {
    void callBack_getParam(long userid, long type, String param);

    void callBack_setParam(long userid, long type, int result);

    void recordFileList(long userid, int fileCount, String fileName, String startTime, int size);
}
