/*
 * Stand-in for the vendor HSL P2P camera SDK (hsl.p2pipcam.*): the service that hands the SDK's callbacks to the
 * screens. The listeners are static, so callbacks reach them whether or not the service instance was created;
 * the stand-in NativeCaller calls the static CallBack_* methods from its device thread.
 */
package hsl.p2pipcam.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BridgeService extends Service {
    private static volatile DeviceStatusListener deviceStatusListener;
    private static volatile SettingsListener settingsListener;
    private static volatile PlayListener playListener;
    private static volatile RecordPlayListener recordPlayListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void setDeviceStatusListener(DeviceStatusListener listener) {
        deviceStatusListener = listener;
    }

    public static void setSettingsListener(SettingsListener listener) {
        settingsListener = listener;
    }

    public static void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    public static void setRecordPlayListener(RecordPlayListener listener) {
        recordPlayListener = listener;
    }

    public static void CallBack_Event(long userid, long status) {
        DeviceStatusListener l = deviceStatusListener;
        if (l != null) {
            l.receiveDeviceStatus(userid, (int) status);
        }
    }

    public static void CallBack_GetParam(long userid, long type, String param) {
        SettingsListener l = settingsListener;
        if (l != null) {
            l.callBack_getParam(userid, type, param);
        }
    }

    public static void CallBack_SetParam(long userid, long type, int result) {
        SettingsListener l = settingsListener;
        if (l != null) {
            l.callBack_setParam(userid, type, result);
        }
    }

    public static void CallBack_RecordFileList(long userid, int count, String fileName, String startTime, int size) {
        SettingsListener l = settingsListener;
        if (l != null) {
            l.recordFileList(userid, count, fileName, startTime, size);
        }
    }

    public static void CallBack_AudioData(long userid, byte[] pcm, int size) {
        PlayListener l = playListener;
        if (l != null) {
            l.callBackAudioData(userid, pcm, size);
        }
    }

    public static void CallBack_RecordPlayPos(long userid, int position) {
        RecordPlayListener l = recordPlayListener;
        if (l != null) {
            l.callBack_RecordPlayPos(userid, position);
        }
    }
}
