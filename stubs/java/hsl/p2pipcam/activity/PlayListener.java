/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): live-stream callbacks.
 */
package hsl.p2pipcam.activity;

public interface PlayListener {
    void cameraGetParamsResult(long userid, String params);

    void callBackAudioData(long userid, byte[] pcm, int size);

    void callBackVideoData(long userid, byte[] data, int len, int type);

    void smartAlarmCodeGetParamsResult(long userid, String params);

    void smartAlarmNotify(long userid, String params);

    void callBack_RGB(long userid, byte[] data, int len, int width, int height);
}
